/*
 * Checks a phone number by SMS code before moving on to TxZhaoHuiActivity. The verify button
 * validates the number, starts a 60-second countdown when it matches the phone saved under
 * "_PHONE", and always posts the number to the server. The reply's "errmsg" field is stored in
 * mVertiCode. The OK button validates the number again, compares the typed code with mVertiCode,
 * and on a match starts TxZhaoHuiActivity with the number and closes. A third row opens the phone
 * dialer.
 */
package com.pelvinor.ui.my;

import android.content.Intent;
import android.net.Uri;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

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

public class TxSheZhiActivity extends BaseActivity {
    ImageView Login_back;
    LinearLayout  kehu_phone;

    @Override
    protected int layoutId() {
        return R.layout.tixian_shezhizh;
    }
     private TimeCount time;

    @Override
    protected void initData() {
        // 60 s in total with a tick every second; initData creates it, so it exists before any
        // click can start it.
        time = new TimeCount(60000, 1000);
    }
    TextView tixianzh_yanzheng;
    TextView kehu_phonete;
    TextView tixianzh_OK;
    EditText tixianzh_phone;
    private String mVertiCode = "";
    private String tel = "";
    EditText tixianzh_yanzhengm;

    @Override
    protected void initUI() {
        Login_back = (ImageView) findViewById(R.id.Login_back);
        Login_back.setOnClickListener(this);
        tixianzh_yanzheng = (TextView) findViewById(R.id.tixianzh_yanzheng);
        tixianzh_yanzheng.setOnClickListener(this);
        tixianzh_OK= (TextView) findViewById(R.id.tixianzh_OK);
        tixianzh_OK.setOnClickListener(this);
        tixianzh_phone= (EditText) findViewById(R.id.tixianzh_phone);
        tixianzh_yanzhengm= (EditText) findViewById(R.id.tixianzh_yanzhengm);
        kehu_phone= (LinearLayout) findViewById(R.id.kehu_phone);
        kehu_phone.setOnClickListener(this);
        kehu_phonete= (TextView) findViewById(R.id.kehu_phonete);
}
    /**
     * True when the entered number matched the saved phone; then the success toast was already
     * shown, and the server reply is not toasted again.
     */
    Boolean telStatus = false;
    @Override
    protected void userCall() {}

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.Login_back:
            finish();
            break;
        case R.id.tixianzh_yanzheng:
            // checkInput also stores the raw entered number in tel, which the comparison below
            // uses.
            if (checkInput()) {
                String phone = PreferenceUtil.getPreference(mContext, "_PHONE");
                // Only a number equal to the saved "_PHONE" value starts the countdown; any other
                // valid number still gets a request but no countdown.
                if (!TextUtils.isEmpty(phone) && tel.equals(phone)) {
                    ToastUtil.show(mContext, "短信已发送手机");
                    time.start();
                    telStatus = true;
                }else {
                    telStatus = false;
                }
              
                // The request uses the trimmed field text, while tel above was read without
                // trimming.
                sendVertiCode(tixianzh_phone.getEditableText().toString().trim());
            }
            break;
        case  R.id.kehu_phone:
            dialServicePhone();
            break;
        case  R.id.tixianzh_OK:
            if (checkInput() && checkVertiCode()) {
                goToTxZhaoHuiActivity();
            }
            break;

        default:
            break;
        }
        
    }
    private void sendVertiCode(String tel)
    {
       
        Log.i("Ria", "sendVertiCode, tel = " + tel);
        
        String url = String.format("http://h.mallapi.example/Api/mobile_user_message?access_token=%s", Constant.mAcessToken);
        Map<String, String> params = new HashMap<String, String>();
        params.put("utoken", Constant.mUToken);
        params.put("mobile", tel);
        params.put("verify", "mobile_verify");
        StringRequestPost request = new StringRequestPost(url, params, new Response.Listener<String>()
            {

                @Override
                public void onResponse(String response)
                {
                    // Closes the loading dialog opened by showLoading before the request, on both
                    // success and error.
                    destroyDialog();
                    Log.i("Ria", "response = " + response);
                    JSONObject obj = null;
                    try
                    {
                        obj = new JSONObject(response);
                    }
                    catch (JSONException e)
                    {
                        e.printStackTrace();
                    }
                    if (obj != null)
                    {
                        // If the body is not JSON, obj stays null and mVertiCode keeps its old
                        // value.
                        mVertiCode = obj.optString("errmsg", "");
                    }
                    // For a number that did not match, the stored text is shown to the user as the
                    // reply message.
                    if (!telStatus) {
                        ToastUtil.show(mContext, mVertiCode);
                    }
                   
                }
            }
            , new Response.ErrorListener()
            {

                @Override
                public void onErrorResponse(VolleyError error)
                {
                    destroyDialog();
                    Log.i("Ria", "error = " + error.getMessage());
                }
            });
        showLoading();
        getRequestQueue().add(request);
    }

    /**
     * Locks the verify button while counting down and unlocks it with a retry label when time is
     * up.
     */
    class TimeCount extends CountDownTimer {
        public TimeCount(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);// 参数依次为总时长,和计时的时间间隔
        }
        @Override
        public void onFinish() {// 计时完毕时触发
            tixianzh_yanzheng.setText("重新验证");
            tixianzh_yanzheng.setClickable(true);

        }
        @Override
        public void onTick(long millisUntilFinished) {// 计时过程显示
            tixianzh_yanzheng.setClickable(false);
            // Integer division drops the fraction, e.g. 45500 ms left shows "45秒".
            tixianzh_yanzheng.setText(millisUntilFinished / 1000 + "秒");
        }
    }
    /**
     * Fails with a toast for an empty number or one that Utils.isMobileNO rejects; either way tel
     * is overwritten with the current field text.
     */
    private boolean checkInput()
    {
        boolean toReturn = false;
        tel = tixianzh_phone.getEditableText().toString();
        if (TextUtils.isEmpty(tel))
        {
            ToastUtil.show(mContext, "请输入手机号");
        }else if (!Utils.getInstance().isMobileNO(tel)) {
            ToastUtil.show(mContext, "请输入正确的手机号");
        } else {
            toReturn = true;
        }
        return toReturn;
    }
    /**
     * The code must be non-empty and equal mVertiCode exactly; a wrong code also clears the field.
     */
    private boolean checkVertiCode()
    {
        boolean toReturn = false;
        String vertiCode = tixianzh_yanzhengm.getEditableText().toString();
        if (TextUtils.isEmpty(vertiCode)) {
            ToastUtil.show(mContext, "请输入验证码");
        } else if (!vertiCode.equals(mVertiCode)) {
            ToastUtil.show(mContext, "验证码错误");
            tixianzh_yanzhengm.setText("");
        } else {
            toReturn = true;
        }
        return toReturn;
    }
    /**
     * Passes the entered number as "TEL" and finishes, so Back from the next screen skips this
     * one.
     */
    private void goToTxZhaoHuiActivity(){
        
        Intent intent = new Intent(this, TxZhaoHuiActivity.class);
        intent.putExtra("TEL", tixianzh_phone.getEditableText().toString());
        startActivity(intent);
        finish();
    }
    
    
    
    private void  dialServicePhone() {
        // ACTION_DIAL only opens the dialer with the number filled in; the user still has to place
        // the call.
        Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:4000000000"));
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
        
    }
    

}
