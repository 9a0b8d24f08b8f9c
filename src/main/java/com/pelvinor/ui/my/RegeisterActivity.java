/*
 * First step of sign-up: the user enters a phone number, requests an SMS code, types the code and,
 * while the agreement box is checked, moves on to RegeisterPswdActivity with the number in the
 * "TEL" extra. sendVertiCode posts the number and keeps the returned code, the number and the
 * message in fields. checkVertiCode and checkCode later compare what the user typed against those
 * fields on the device. TimeCount locks the request-code text for 60 seconds after a parsable
 * reply, and tapping the agreement text opens it in NewMyWebViewActivity.
 */
package com.pelvinor.ui.my;

import android.content.Intent;
import android.graphics.Color;
import android.os.CountDownTimer;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.pelvinor36.R;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.pelvinor.base.BaseActivity;
import com.pelvinor.constant.Constant;
import com.pelvinor.ui.NewMyWebViewActivity;
import com.pelvinor.util.ToastUtil;
import com.pelvinor.util.Utils;
import com.pelvinor.volley.StringRequestPost;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class RegeisterActivity extends BaseActivity {

    ImageView iv_back;

    ImageView iv_send_verti;
    TextView zhuce_yanzheng;

    RelativeLayout layout_regeister;

    EditText et_tel;
    EditText et_verti_code;
    private TextView Lzhuce_OK;
    TextView zhuche_xieyi;
    private CheckBox check1;

    /**
     * Created once in initData with a 60000 ms span and 1000 ms ticks; start() is called again
     * after each parsable code reply.
     */
    private TimeCount time;

    /**
     * Code taken from the reply's "code" field. It is "" until a reply arrives, so any non-empty
     * typed code fails before a code has been received.
     */
    private String mVertiCode = "";
    private String mVertiMsg = "";
    /**
     * Number the code was requested for. checkVertiCode requires the current input to still match
     * it, so editing the number after requesting a code makes the check fail.
     */
    private String mVertiTel = "";
    /**
     * Starts true and is then kept in step with check1 by its listener; while it is false, the
     * register click does nothing and shows no toast.
     */
    private boolean agreeCheckState = true;

    @Override
    protected int layoutId() {
        return R.layout.activity_register;
    }

    @Override
    protected void initData() {
        time = new TimeCount(60000L, 1000L);
    }

    @Override
    protected void initUI() {
        iv_back = (ImageView) findViewById(R.id.iv_back);
        iv_back.setOnClickListener(this);

        iv_send_verti = (ImageView) findViewById(R.id.iv_send_verti);
        iv_send_verti.setOnClickListener(this);

        zhuce_yanzheng = (TextView) findViewById(R.id.zhuce_yanzheng);
        zhuce_yanzheng.setOnClickListener(this);

        layout_regeister = (RelativeLayout) findViewById(R.id.layout_regeister);
        layout_regeister.setOnClickListener(this);

        et_tel = (EditText) findViewById(R.id.et_tel);
        et_verti_code = (EditText) findViewById(R.id.et_verti_code);
        Lzhuce_OK = (TextView) findViewById(R.id.Lzhuce_OK);
        check1 = (CheckBox) findViewById(R.id.check1);

        zhuche_xieyi = (TextView) findViewById(R.id.zhuche_xieyi);
        zhuche_xieyi.setOnClickListener(this); // 调整点击颜色
        // Colours the characters at indices 12 to 15 of the agreement text blue with four
        // one-character spans. The text must be at least 16 characters long, or setSpan throws
        // IndexOutOfBoundsException.
        SpannableStringBuilder style = new SpannableStringBuilder(zhuche_xieyi.getText().toString());
        ForegroundColorSpan fc0 = new ForegroundColorSpan(Color.BLUE);
        ForegroundColorSpan fc02 = new ForegroundColorSpan(Color.BLUE);
        ForegroundColorSpan fc03 = new ForegroundColorSpan(Color.BLUE);
        ForegroundColorSpan fc04 = new ForegroundColorSpan(Color.BLUE);
        style.setSpan(fc0, 12, 13, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        style.setSpan(fc02, 13, 14, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        style.setSpan(fc03, 14, 15, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        style.setSpan(fc04, 15, 16, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        zhuche_xieyi.setText(style);
        // Keeps agreeCheckState equal to the checkbox and swaps the confirm button's background to
        // match.
        check1.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            // 勾选协议后才可以注册，并切换按钮背景
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {

                    agreeCheckState = true;
                    Lzhuce_OK.setBackgroundDrawable(getResources().getDrawable(R.drawable.login_quereng));
                } else {
                    agreeCheckState = false;
                    Lzhuce_OK.setBackgroundDrawable(getResources().getDrawable(R.drawable.login_tuichu));

                }
            }
        });

    }

    @Override
    protected void userCall() {

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.zhuce_yanzheng:
                if (checkInput()) {
                    // The number is sent trimmed, and the same trimmed form is recorded in
                    // mVertiTel for the later comparison.
                    sendVertiCode(et_tel.getEditableText().toString().trim());
                }
                break;
            case R.id.iv_back:
                finish();
                break;
            case R.id.layout_regeister:
                // Short-circuit order: agreement first, then the number, then the code together
                // with the number, then the code alone. The first check that fails stops the rest,
                // so at most one toast appears.
                if (agreeCheckState && checkInput() && checkVertiCode() && checkCode()) {
                    /*
                     * 跳转到密码设置界面
                     */
                    goToRegeisterPswdActivity();

                }
                break;
            case R.id.zhuche_xieyi:
                goXieyiActivity("http://api.example/user/reg_agreement");
                break;

            default:
                break;
        }
    }

    /*
     * 发送验证码
     */
    private void sendVertiCode(final String tel) {
        Log.i("AppLog", "sendVertiCode, tel = " + tel);

        String url = String.format("http://api.example/Api/mobile_user_message?access_token=%s",
                Constant.mAcessToken);

        Map<String, String> params = new HashMap<String, String>();
        params.put("tel", tel);

        Response.Listener<String> listener = new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {
                destroyDialog();
                Log.i("AppLog", "response received");

                // If parsing fails, object stays null and the code, number and message from any
                // earlier reply are kept, so the toast below repeats the older mVertiMsg.
                JSONObject object = null;
                try {
                    object = new JSONObject(response);

                    // The countdown starts only when the body parses as JSON, whatever it
                    // contains; a parse failure or network error leaves the button clickable.
                    time.start();
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                if (object != null) {
                    // optString defaults to "", so a reply without "code" clears the stored code
                    // and every typed code then fails.
                    mVertiCode = object.optString("code", "");
                    mVertiTel = tel;
                    mVertiMsg = object.optString("errmsg", "");
                }

                // Shown on both paths; before any successful reply, mVertiMsg is still "".
                ToastUtil.show(mContext, mVertiMsg);
            }
        };

        Response.ErrorListener errListener = new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                destroyDialog();
                Log.i("AppLog", "error = " + error.getMessage());
            }
        };

        StringRequestPost request = new StringRequestPost(url, params, listener, errListener);
        showLoading();
        getRequestQueue().add(request);

    }

    private void goToRegeisterPswdActivity() {
        Intent intent = new Intent(RegeisterActivity.this, RegeisterPswdActivity.class);
        // The "TEL" extra carries the untrimmed input, unlike the trimmed form sent when
        // requesting the code.
        intent.putExtra("TEL", et_tel.getEditableText().toString());
        startActivity(intent);
        finish();
    }

    /**
     * Countdown that keeps zhuce_yanzheng unclickable while running and makes it clickable again
     * with a retry label when it ends.
     */
    class TimeCount extends CountDownTimer {

        public TimeCount(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onFinish() {
            zhuce_yanzheng.setText("重新验证");
            zhuce_yanzheng.setClickable(true);
        }

        @Override
        public void onTick(long millisUntilFinished) {
            zhuce_yanzheng.setClickable(false);
            // Seconds left come from integer division, so 59999 ms shows 59 and 1500 ms shows 1.
            zhuce_yanzheng.setText(millisUntilFinished / 1000 + "秒");
        }
    }

    // 跳转到协议界面
    public static final String Link_Tag = "LINK";

    /**
     * Passes the link under the Link_Tag key ("LINK") for NewMyWebViewActivity to read.
     */
    private void goXieyiActivity(String Link) {
        Intent i = new Intent(this, NewMyWebViewActivity.class);
        i.putExtra(Link_Tag, Link);
        startActivity(i);
    }

    /**
     * Rejects empty input first and then anything Utils.isMobileNO refuses; each case has its own
     * toast and returns false.
     */
    private boolean checkInput() {
        boolean checkResult = false;
        String tel = et_tel.getEditableText().toString();
        if (TextUtils.isEmpty(tel)) {
            ToastUtil.show(mContext, "请输入手机号");
        } else if (!Utils.getInstance().isMobileNO(tel)) {
            ToastUtil.show(mContext, "请输入正确的手机号");
        } else {
            checkResult = true;
        }
        return checkResult;
    }

    /*
     * 验证码对比
     */
    private boolean checkVertiCode() {
        boolean checkResult = false;
        String code = et_verti_code.getEditableText().toString();
        if (TextUtils.isEmpty(code)) {
            ToastUtil.show(mContext, "请输入验证码");
        } else {
            if (!code.equals(mVertiCode) || !et_tel.getEditableText().toString().trim().equals(mVertiTel)) {
                ToastUtil.show(mContext, "验证码错误");
                et_verti_code.setText("");
            } else {
                checkResult = true;
            }
        }

        return checkResult;
    }

    /**
     * Same test as checkVertiCode minus the number comparison. It runs after checkVertiCode in the
     * register click, so it passes whenever that check has passed.
     */
    private boolean checkCode() {
        boolean checkResult = false;
        String code = et_verti_code.getEditableText().toString();
        if (TextUtils.isEmpty(code)) {
            ToastUtil.show(mContext, "请输入验证码");
        } else {
            if (!code.equals(mVertiCode)) {
                ToastUtil.show(mContext, "验证码错误");
                et_verti_code.setText("");
            } else {
                checkResult = true;
            }
        }

        return checkResult;
    }

}
