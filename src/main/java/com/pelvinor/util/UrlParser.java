/*
 * Holds the server base address and endpoint URLs. It also builds request URLs by appending
 * URL-encoded parameters and ending them with ".html".
 */
package com.pelvinor.util;

import android.util.Log;

import java.net.URLEncoder;
import java.util.Iterator;
import java.util.Map;

public class UrlParser {
	
	public static final String SERVER = "http://api.server.example";
	/**
	 * Both base constants hold the same host.
	 */
	public static final String SERVER_Android = "http://api.server.example";

    public static final String shop_filter = SERVER + "/Api/shop_filter";
    public static final String shop_circle = SERVER + "/Api/shop_circle";

	/**
	 * Endpoints that end in "?" expect getCompleteUrl to append the query string.
	 */
	public static final String Native_Custom_String = SERVER + "/Api/ShareData/type/download?";

	public static final String Tel_Server_Cid = SERVER + "/Api/firestPushMsg?";

	public static final String Set_Welcom_Image = SERVER + "/Api/iMerchantAdvertImage?";

	public static final String Get_Welcom_Image = SERVER + "/Api/iMerchantFigureImage?";

	public static final String Native_Active_String = SERVER + "/Api/activeShare?";

	public static final String Load_Baidu_Map = SERVER + "/Api/merchantMapLists?";

    //将参数编码拼接到url之后, 并以.html结尾
    public static String getCompleteUrl(String originalUrl, Map<String, Object> paramMap){
        String retUrl = "";
        StringBuffer sb = new StringBuffer();
        if (paramMap != null) {
            try{
                Iterator it = paramMap.entrySet().iterator();
                while (it.hasNext()) {
                    Map.Entry e = (Map.Entry) it.next();
                    sb.append(e.getKey() + "=");
                    sb.append(URLEncoder.encode("" + e.getValue(), "utf-8") + "&");
                }
                // This removes the trailing "&". With an empty map the buffer is empty, so the
                // call throws and is logged, and the result becomes originalUrl + ".html", the
                // same as with a null map.
                sb.deleteCharAt(sb.length() - 1);
            }catch(Exception e){
                Log.i("AppLog", "Exception occur...");
                e.printStackTrace();
            }
        }
        retUrl = originalUrl + sb.toString() + ".html";
        Log.i("AppLog", "retUrl = " + retUrl);
        return retUrl;
    }
}
