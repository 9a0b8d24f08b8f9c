/*
 * Parses server JSON strings into values and PositionBean lists. Every method throws JSONException
 * on text that is not JSON. The list and custom-string methods check errcode against the string
 * "0", and then either read data or fall back to null or "".
 */
package com.pelvinor.util;

import com.pelvinor.bean.PositionBean;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JsonParser {

    /**
     * Returns the value of "data" as a string, or "" when the key is absent.
     */
    public static String paraseWelcomImageUrl(String response) throws JSONException{

        JSONObject json = new JSONObject(response);

        return json.optString("data", "");
    }

    /**
     * Same as the method above, but reads "data_list".
     */
    public static String paraseThirdWelcomImageUrl(String response) throws JSONException{

        JSONObject json = new JSONObject(response);

        return json.optString("data_list", "");
    }

    /**
     * Returns null when errcode is not "0". It throws when errcode is missing, or when data is
     * missing or is not an array.
     */
    public static ArrayList<PositionBean> paraseNearShopPosition(String response) throws JSONException{

        ArrayList<PositionBean> info = new ArrayList<PositionBean>();
        JSONObject json = new JSONObject(response);
        String errcode = json.getString("errcode");
        if(errcode.equals("0")) {
            JSONArray dataArr = json.getJSONArray("data");
            for (int i = 0; i < dataArr.length(); i++) {
                PositionBean bean = new PositionBean();
                // The cast throws ClassCastException if an array element is not an object.
                JSONObject item = (JSONObject) dataArr.get(i);

                // lat and lng arrive as strings; a missing value becomes 0.0, and non-numeric text
                // throws NumberFormatException.
                double latitude =  Double.valueOf(item.optString("lat", "0.0"));
                double longitude = Double.valueOf(item.optString("lng", "0.0"));
                String saddress = item.optString("saddress", "");
                String sname = item.optString("sname", "");
                String linkurl = item.optString("linkurl", "");
                String activity = item.optString("activity", "");
                String voucher = item.optString("voucher", "");
                String mservete = item.optString("mservetel", "");
                String mnickname = item.optString("mnickname", "");
                String v_img = item.optString("v_img", "");
                // jid becomes 0 when it is missing or not numeric.
                int jid = item.optInt("jid");
                double distance = item.optDouble("distance", 0);


                bean.setLatitude(latitude);
                bean.setLongitude(longitude);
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


    /**
     * Returns data only when errcode is "0"; otherwise returns "".
     */
    public static String paraseCustomString(String response) throws JSONException{

        String str = "";
        JSONObject json = new JSONObject(response);

        String errcode = json.getString("errcode");
        if(errcode.equals("0")) {
            str = json.getString("data");
        }
        return str;
    }
}
