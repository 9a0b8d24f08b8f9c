package com.pelvinor.util;

import com.pelvinor.bean.PositionBean;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JsonParser {

    public static String paraseWelcomImageUrl(String response) throws JSONException{

        String imgUrl = "";
        JSONObject any = null;

        any = new JSONObject(response);

        imgUrl = any.optString("data", "");
        return imgUrl;
    }

    public static String paraseThirdWelcomImageUrl(String response) throws JSONException{

        String imgUrl = "";
        JSONObject any = null;

        any = new JSONObject(response);

        imgUrl = any.optString("data_list", "");
        return imgUrl;
    }

    public static ArrayList<PositionBean> paraseNearShopPosition(String response) throws JSONException{

        ArrayList<PositionBean> info = new ArrayList<PositionBean>();
        JSONObject any = null;

        any = new JSONObject(response);
        String errcode = any.getString("errcode");
        if(errcode.equals("0")) {
            JSONArray dataArr = any.getJSONArray("data");
            for (int i = 0; i < dataArr.length(); i++) {
                PositionBean bean = new PositionBean();
                JSONObject temp = (JSONObject) dataArr.get(i);

                double latitude =  Double.valueOf(temp.optString("lat", "0.0"));
                double lngtude = Double.valueOf(temp.optString("lng", "0.0"));
                String saddress = temp.optString("saddress", "");
                String sname = temp.optString("sname", "");
                String linkurl = temp.optString("linkurl", "");
                String activity = temp.optString("activity", "");
                String voucher = temp.optString("voucher", "");
                String mservete = temp.optString("mservetel", "");
                String mnickname = temp.optString("mnickname", "");
                String v_img = temp.optString("v_img", "");
                int jid = temp.optInt("jid");
                double distance = temp.optDouble("distance", 0);


                bean.setLatitude(latitude);
                bean.setLongitude(lngtude);
                bean.setSaddress(saddress);
                bean.setSname(sname);
                bean.setLinkurl(linkurl);
                bean.setActivity(activity);
                bean.setMnickname(mnickname);
                bean.setV_img(v_img);
                bean.setVoucher(voucher);
                bean.setMservete(mservete);
                bean.setDistance(distance);
                bean.setJid(jid);

                info.add(bean);
            }
        }
        else{
            return null;
        }
        return info;
    }


    public static String paraseCustomString(String response) throws JSONException{

        JSONObject any = null;
        String str = "";
        any = new JSONObject(response);

        String errcode = any.getString("errcode");
        if(errcode.equals("0")) {
            str = any.getString("data");
        }
        return str;
    }
}
