/*
 * Lets a user set a new password for a phone number handed over by the launching screen, then
 * resets it on the server. initData reads the number from the "TEL" extra, and initUI wires the
 * two password fields, the confirm button and the back button. A confirm click runs
 * checkPswdInput, which stores the accepted password in mNpswd, before resetPassword posts the
 * number and password. If the reply carries a utoken, it is saved to Constant and to preferences,
 * then WXEntryActivity opens, this screen finishes and a "_login_change" broadcast goes out.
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
import com.pelvinor.util.PreferenceUtil;
import com.pelvinor.util.ToastUtil;
import com.pelvinor.volley.StringRequestPost;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class NewPasswordActivity extends BaseActivity {

    EditText new_pswd_0, new_pswd_1;
    RelativeLayout new_ok;
    ImageView iv_back;

    /**
     * Phone number from the "TEL" extra. It stays "" without an intent and becomes null when the
     * extra is absent, because getStringExtra returns null in that case.
     */
    String mMobile = "";
    /**
     * Filled only by a passing checkPswdInput, so resetPassword must run after that check has
     * returned true.
     */
    String mNpswd = "";

    /**
     * Holds the server's errmsg text, which is shown as a toast when errcode is "0".
     */
    String mVertiMsg = "";

    @Override
    protected int layoutId() {
        return R.layout.new_password;
    }

    @Override
    protected void initData() {
        if (getIntent() != null) {
            mMobile = getIntent().getStringExtra("TEL");
        }
    }

    @Override
    protected void initUI() {
        new_pswd_0 = (EditText) findViewById(R.id.new_pswd_0);
        new_pswd_1 = (EditText) findViewById(R.id.new_pswd_1);
        new_ok = (RelativeLayout) findViewById(R.id.new_ok);
        // The activity is its own click listener, so onClick tells the two buttons apart by view
        // id.
        new_ok.setOnClickListener(this);
        iv_back = (ImageView) findViewById(R.id.iv_back);
        iv_back.setOnClickListener(this);
    }

    @Override
    protected void userCall() {
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.new_ok:
                // checkPswdInput must run before this call, because resetPassword is given mNpswd,
                // which only that check fills.
                if (checkPswdInput()) {
                    /*
                     * 网络请求
                     */
                    resetPassword(mMobile, mNpswd);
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
     * Returns true only when both fields are non-empty and identical, compared without trimming.
     * For example, "abc" and "abd" fail with a mismatch toast, while "abc" twice sets mNpswd to
     * "abc".
     */
    private boolean checkPswdInput() {
        boolean checkResult = false;

        String pswd0 = new_pswd_0.getEditableText().toString();
        String pswd1 = new_pswd_1.getEditableText().toString();
        if (TextUtils.isEmpty(pswd0) || TextUtils.isEmpty(pswd1)) {
            ToastUtil.show(mContext, "密码不能为空");
        } else {
            if (!pswd0.equals(pswd1)) {
                ToastUtil.show(mContext, "两次密码不一致");
            } else {
                if (pswd0.equals(pswd1)) {
                    mNpswd = new_pswd_0.getEditableText().toString();
                    checkResult = true;
                }
            }
        }

        return checkResult;
    }

    private void resetPassword(String mobile, String newpassword) {

        // The access token is read when the request is built, so the URL uses whatever
        // Constant.mAcessToken holds at the moment of the click.
        String url = String.format("https://api.example/Api/mobile_userinfo_update?access_token=%s",
                Constant.mAcessToken);

        Map<String, String> params = new HashMap<String, String>();

        params.put("type", "forgetPwd");
        params.put("mobile", mobile);
        params.put("newpassword", newpassword);
        params.put("jid", "36");

        Response.Listener<String> listener = new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {
                // The dialog is dismissed before parsing, so it closes even when the body is not
                // valid JSON; a JSONException is only printed.
                destroyDialog();
                try {
                    JSONObject obj = new JSONObject(response);
                    // getString throws when "errcode" is missing, which lands in the catch and
                    // leaves the screen as it was.
                    String errcode = obj.getString("errcode");
                    if (errcode.equals("0")) {
                        mVertiMsg = obj.optString("errmsg", "");
                        ToastUtil.show(mContext, mVertiMsg);
                    } else {
                        // With an errcode other than "0" and an empty utoken, nothing is saved or
                        // shown.
                        String utoken = obj.optString("utoken", "");
                        if (!TextUtils.isEmpty(utoken)) {
                            Constant.mUToken = utoken;
                            // The token is kept both in the static field for this run and under
                            // the "_UToken" preference key so that it survives a restart.
                            PreferenceUtil.putPreference(mContext, "_UToken", Constant.mUToken);
                            ToastUtil.show(mContext, "找回密码成功");
                            goToLoginActivity();
                            // The broadcast is still sent after goToLoginActivity, because
                            // finish() does not stop the current method.
                            notifyKeFu();
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
        };

        Response.ErrorListener errListener = new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                // A network failure only closes the dialog, with no toast, so the user can tap
                // confirm again.
                destroyDialog();

            }
        };

        StringRequestPost request = new StringRequestPost(url, params, listener, errListener);
        // The loading dialog is shown before the request is queued, so it is already up when a
        // callback calls destroyDialog.
        showLoading();
        getRequestQueue().add(request);
    }

    /**
     * Opens WXEntryActivity and removes this screen from the back stack.
     */
    private void goToLoginActivity() {
        Intent intent = new Intent(NewPasswordActivity.this, WXEntryActivity.class);
        startActivity(intent);
        finish();
    }

    /**
     * Sends an implicit broadcast with action "_login_change" and no extras to any receiver
     * registered for that action.
     */
    private void notifyKeFu() {
        Intent intent = new Intent();
        intent.setAction("_login_change");
        sendBroadcast(intent);

    }
}
