/*
 * Receives JSON requests from page script in a WebView and turns each into a Message for the
 * Handler given at construction. A single entry method reads the "type" field. For each recognised
 * type it builds a message whose what is one of the MSG_ codes and whose obj is either a string or
 * a Gson-parsed model of the same JSON. Only "login" can hand data back to the script, and only
 * when a token is stored. Every other path returns an empty string, including unknown types and
 * text that JSONObject cannot parse.
 */
package com.android.pelvinor.js;

import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.webkit.JavascriptInterface;

import com.android.pelvinor.model.PayModel;
import com.android.pelvinor.model.ShopAddrModel;
import com.google.gson.Gson;
import com.pelvinor.constant.Constant;

import org.json.JSONException;
import org.json.JSONObject;

public class JsBridge {

    /**
     * Message.what codes posted to the handler; their values are distinct so a receiver can tell
     * requests apart.
     */
    public static final int MSG_JS_PAY = 0x00;
    public static final int MSG_JS_LOGIN = 0x01;
    public static final int MSG_JS_REDIRECT = 0x02;
    public static final int MSG_JS_INVITE = 0x03;
    public static final int MSG_JS_SHARESHOP = 0x04;
    public static final int MSG_JS_MAP_SHOP = 0x05;
    /**
     * Posted right after MSG_JS_REDIRECT for the same "redirect" request, carrying the same URL.
     */
    public static final int CLOSEL_JS_REDIRECT = 0x06;
    public static final int MSG_JS_DIANPU = 0x07;

    /**
     * Must be non-null: every sending branch calls it, and only JSONException is caught below.
     */
    private Handler mHandler;

    public static final String JS_NAME = "_WebView_JS_Common";

    /**
     * sendMessage queues onto the handler's looper, so posted work runs there rather than on the
     * thread calling in from script.
     */
    public JsBridge(Handler handler) {
        this.mHandler = handler;
    }

    // 跟js交互的方法
    @JavascriptInterface
    public String VersionName(String json) {
        // Only the JSONObject parse errors are caught; a Gson parse failure or a null handler
        // propagates to the script call.
        try {
            JSONObject obj = new JSONObject(json);
            // optString yields "" for a missing key, so a request without "type" returns "" at
            // once and posts nothing.
            String type = obj.optString("type");
            if (TextUtils.isEmpty(type)) {
                return "";
            }
            // For example, {"type":"login","linkurl":"x"} with no token posts MSG_JS_LOGIN with
            // obj "x" and returns "". With a token set, it returns the token and posts nothing.
            if ("login".equals(type)) {
                String link = obj.optString("linkurl");
                if (TextUtils.isEmpty(Constant.mUToken)) {
                    Message msg = new Message();

                    msg.what = MSG_JS_LOGIN;
                    msg.obj = link;
                    mHandler.sendMessage(msg);
                    return "";
                } else {
                    return Constant.mUToken;
                }
            }
            // The whole request, not a sub-object, is mapped onto PayModel, so PayModel reads its
            // fields from the top level beside "type".
            if ("pay".equals(type)) {
                Gson gson = new Gson();
                PayModel pay = gson.fromJson(json, PayModel.class);
                Message msg = new Message();
                msg.obj = pay;
                msg.what = MSG_JS_PAY;
                mHandler.sendMessage(msg);
            }
            // A "redirect" matches this check and the next one, so the same "data" URL is posted
            // twice, first as MSG_JS_REDIRECT and then as CLOSEL_JS_REDIRECT.
            if ("redirect".equals(type)) {
                String url = obj.optString("data");
                Message msg = new Message();
                msg.obj = url;
                msg.what = MSG_JS_REDIRECT;
                mHandler.sendMessage(msg);
            }
            if ("redirect".equals(type)) {
                String url = obj.optString("data");
                Message msg = new Message();
                msg.obj = url;
                msg.what = CLOSEL_JS_REDIRECT;
                mHandler.sendMessage(msg);
            }

            if ("invite".equals(type)) {
                String url = obj.optString("data");
                Message msg = new Message();
                msg.obj = url;
                msg.what = MSG_JS_INVITE;
                mHandler.sendMessage(msg);
            }
            // A missing "gid" gives an empty string in obj, not null.
            if ("sharegood".equals(type)) {
                String gid = obj.optString("gid");
                Message msg = new Message();
                msg.obj = gid;
                msg.what = MSG_JS_SHARESHOP;
                mHandler.sendMessage(msg);
            }
            // Like pay, the full request JSON is mapped onto the model.
            if ("mapgps".equals(type)) {
                Gson gson = new Gson();
                ShopAddrModel addr = gson.fromJson(json, ShopAddrModel.class);
                Message msg = new Message();
                msg.what = MSG_JS_MAP_SHOP;
                msg.obj = addr;
                mHandler.sendMessage(msg);
            }
            if ("enterstore".equals(type)) {
                // This type reads its target from "url", while redirect and invite read "data".
                String url = obj.optString("url");
                Message msg = new Message();
                msg.obj = url;
                msg.what = MSG_JS_DIANPU;
                mHandler.sendMessage(msg);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Reached by every path except a login with a stored token, and after a caught
        // JSONException.
        return "";
    }
}
