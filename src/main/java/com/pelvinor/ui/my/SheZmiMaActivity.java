/*
 * Changes a password by posting the old password, a new one entered twice, and the current utoken
 * to the withdrawPassSet endpoint. checkInput requires all three fields and two equal new entries
 * before editPassword sends the trimmed old value and the trimmed first new value. When the reply
 * parses and its errcode is "ok", the new value is written to preferences, AccountcenterActivity
 * opens and this screen finishes. Any other reply ends after the raw response toast.
 */
package com.pelvinor.ui.my;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.android.pelvinor36.R;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.pelvinor.base.BaseActivity;
import com.pelvinor.constant.Constant;
import com.pelvinor.util.PreferenceUtil;
import com.pelvinor.util.ToastUtil;
import com.pelvinor.util.Utils;
import com.pelvinor.volley.StringRequestPost;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class SheZmiMaActivity extends BaseActivity {

    ImageView iv_back;
    LinearLayout shezhi_mima, shezhi_nicheng;
    RelativeLayout shezhi_ok;

    EditText shezhi_old_pswd, shezhi_new_pswd0, shezhi_new_pswd1;

    @Override
    protected int layoutId() {
        return R.layout.shezhi_tixianpasswd;
    }

    @Override
    protected void initData() {

    }

    @Override
    protected void initUI() {

        iv_back = (ImageView) findViewById(R.id.iv_back);
        iv_back.setOnClickListener(this);

        shezhi_old_pswd = (EditText) findViewById(R.id.shezhi_old_pswd);
        shezhi_new_pswd0 = (EditText) findViewById(R.id.shezhi_new_pswd0);
        shezhi_new_pswd1 = (EditText) findViewById(R.id.shezhi_new_pswd1);
        shezhi_ok = (RelativeLayout) findViewById(R.id.shezhi_ok);

        // The activity is the click listener for both buttons, so onClick picks the action by view
        // id.
        shezhi_ok.setOnClickListener(this);

    }

    @Override
    protected void userCall() {

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            case R.id.iv_back:
                finish();
                break;

            case R.id.shezhi_ok:
                if (checkInput()) {

                    /*
                     * 修改密码
                     */
                    editPassword(shezhi_old_pswd.getEditableText().toString().trim(), shezhi_new_pswd0.getEditableText().toString().trim());
                }
                break;
            default:
                break;
        }
    }

    /**
     * Any empty field gives one toast; otherwise the two new entries are compared through
     * Utils.equals, and only a match returns true.
     */
    private boolean checkInput() {
        boolean checkResult = false;

        String oldPswd = shezhi_old_pswd.getEditableText().toString();
        String newPswd0 = shezhi_new_pswd0.getEditableText().toString();
        String newPswd1 = shezhi_new_pswd1.getEditableText().toString();
        if (TextUtils.isEmpty(oldPswd) || TextUtils.isEmpty(newPswd0) || TextUtils.isEmpty(newPswd1)) {
            ToastUtil.show(mContext, "输入不能为空");
        } else {
            if (!Utils.getInstance().equals(newPswd0, newPswd1)) {
                ToastUtil.show(mContext, "两次输入的密码不一致");
            } else {
                checkResult = true;
            }
        }

        return checkResult;
    }

    private void editPassword(final String opwd,final String pswd) {

        String url = String.format("https://api.example/Api/User/withdrawPassSet?access_token=%s",
                Constant.mAcessToken);

        Map<String, String> params = new HashMap<String, String>();

        // Uses whatever Constant.mUToken holds when the request is built.
        params.put("utoken", Constant.mUToken);
        params.put("type", "edit");
        params.put("oldpassword", opwd);
        params.put("newpassword", pswd);

        Response.Listener<String> listener = new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {
                destroyDialog();
                // The whole raw response body is toasted before parsing, for every reply.
                ToastUtil.show(mContext, response);
                JSONObject obj = null;
                try {
                    obj = new JSONObject(response);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // A body that is not JSON, or any errcode other than "ok", returns here with
                // nothing saved and the screen left open.
                if (obj == null || !"ok".equals(obj.optString("errcode"))) {
                    return;
                }
                
                // Written with the old password as the preference key and the new password as its
                // value.
                PreferenceUtil.putPreference(mContext, opwd, pswd);
                
                goToAccountcenterActivity();
                finish();

            }
        };

        Response.ErrorListener errListener = new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                destroyDialog();

            }
        };

        StringRequestPost request = new StringRequestPost(url, params, listener, errListener);
        showLoading();
        getRequestQueue().add(request);

    }
    
    /**
     * Opens AccountcenterActivity and removes this screen from the back stack.
     */
    private void goToAccountcenterActivity() {
        Intent intent = new Intent(SheZmiMaActivity.this, AccountcenterActivity.class);
        startActivity(intent);
        finish();
    }

}
