/*
 * Second sign-up step: takes the phone number from the "TEL" extra, checks that two password
 * entries match, and posts the password to the register endpoint with the number as the username.
 * checkPswdInput stores the accepted password in mPswd, which onClick then hands to regeister. A
 * reply with a non-empty utoken is saved to Constant and to preferences, then WXEntryActivity
 * opens, this screen finishes and a "_login_change" broadcast is sent. Any other parsable reply
 * shows the server's errmsg.
 */
package com.pelvinor.ui.my;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.android.pelvinor.wxapi.WXEntryActivity;
import com.android.pelvinor36.R;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.pelvinor.base.BaseActivity;
import com.pelvinor.constant.Constant;
import com.pelvinor.util.NetUtil;
import com.pelvinor.util.PreferenceUtil;
import com.pelvinor.util.ToastUtil;
import com.pelvinor.volley.StringRequestPost;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class RegeisterPswdActivity extends BaseActivity {

    EditText et_pswd_0, et_pswd_1;
    RelativeLayout layout_ok;
    ImageView iv_back;

    /**
     * Becomes null when the "TEL" extra is absent, since getStringExtra returns null then.
     */
    String mTel = "";

    /**
     * Filled only by a passing checkPswdInput; onClick reads it immediately afterwards.
     */
    String mPswd = "";

    @Override
    protected int layoutId() {
        return R.layout.activity_regeister_pswd;
    }

    @Override
    protected void initData() {
        if (getIntent() != null) {
            mTel = getIntent().getStringExtra("TEL");
        }
    }

    @Override
    protected void initUI() {
        et_pswd_0 = (EditText) findViewById(R.id.et_pswd_0);
        et_pswd_1 = (EditText) findViewById(R.id.et_pswd_1);

        layout_ok = (RelativeLayout) findViewById(R.id.layout_ok);
        layout_ok.setOnClickListener(this);

        iv_back = (ImageView) findViewById(R.id.iv_back);
        iv_back.setOnClickListener(this);
    }

    @Override
    protected void userCall() {
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.layout_ok:
                if (checkPswdInput()) {
                    /*
                     * 网络请求
                     */
                    regeister(mPswd, mTel, NetUtil.getLocalIpAddress());
                }

                break;
            case R.id.iv_back:
                finish();
                break;
            default:
                break;
        }
    }

    /**
     * Returns true only for two non-empty, identical entries compared without trimming; on success
     * it copies the first field's text into mPswd.
     */
    private boolean checkPswdInput() {
        boolean checkResult = false;

        String pswd0 = et_pswd_0.getEditableText().toString();
        String pswd1 = et_pswd_1.getEditableText().toString();
        if (TextUtils.isEmpty(pswd0) || TextUtils.isEmpty(pswd1)) {
            ToastUtil.show(mContext, "密码不能为空");
        } else {
            if (!pswd0.equals(pswd1)) {
                ToastUtil.show(mContext, "两次密码不一致");
            } else {
                if (pswd0.equals(pswd1)) {
                    mPswd = et_pswd_0.getEditableText().toString();
                    checkResult = true;
                }
            }
        }

        return checkResult;
    }

    private void regeister(String pswd, String tel, String ip) {

        String url = String.format("https://api.example/Api/mobile_register?access_token=%s", Constant.mAcessToken);

        Map<String, String> params = new HashMap<String, String>();

        params.put("jid", "36");
        params.put("password", pswd);
        params.put("username", tel);
        // Sends whatever Constant.MacAddress holds when the request is built.
        params.put("marking", Constant.MacAddress);

        Response.Listener<String> listener = new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {
                destroyDialog();
                // obj stays null when the body is not JSON, and the method then returns with only
                // the dialog dismissed.
                JSONObject obj = null;
                try {
                    obj = new JSONObject(response);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                if (obj == null) {
                    return;
                }

                String utoken = obj.optString("utoken", "");
                // Success depends only on a non-empty utoken, not on any error code. For example,
                // {"errmsg":"x"} gives the failure toast with "x" appended.
                if (TextUtils.isEmpty(utoken)) {
                    String error = obj.optString("errmsg", "");
                    ToastUtil.show(mContext, "注册失败," + error);
                } else {
                    /*
                     * 注册成功，保存utoken值
                     */
                    Constant.mUToken = utoken;
                    // Saved under "_UToken", the same preference key NewPasswordActivity writes.
                    PreferenceUtil.putPreference(mContext, "_UToken", Constant.mUToken);
                    ToastUtil.show(mContext, "注册成功");
                    goToLoginActivity();
                    notifyKeFu();
                }

            }
        };

        Response.ErrorListener errListener = new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                // A network error only closes the dialog, so the confirm button can be tapped
                // again.
                destroyDialog();

            }
        };

        StringRequestPost request = new StringRequestPost(url, params, listener, errListener);
        // The dialog is shown before the request is queued, so it is up before either callback can
        // dismiss it.
        showLoading();
        getRequestQueue().add(request);

    }

    /**
     * Opens WXEntryActivity and removes this screen from the back stack.
     */
    private void goToLoginActivity() {
        Intent intent = new Intent(RegeisterPswdActivity.this, WXEntryActivity.class);
        startActivity(intent);
        finish();
    }

    /**
     * Implicit broadcast with action "_login_change" and no extras, received by whatever is
     * registered for that action.
     */
    private void notifyKeFu() {
        Intent intent = new Intent();
        intent.setAction("_login_change");
        sendBroadcast(intent);

    }
}
