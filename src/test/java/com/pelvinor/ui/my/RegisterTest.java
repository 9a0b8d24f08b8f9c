/*
 * Walks the signed-out flows from the login screen: registering with an SMS code and a password,
 * the refusals along the way, password recovery followed by signing in, and the agreement link and
 * screen. Screens are chained the way the user reaches them. next checks the started intent's
 * target and builds that activity from it, so extras such as the phone carry over. Codes come from
 * the stub BackendServer through sendCode. Successful flows are confirmed on the server record, in
 * the requests it logged, and by a _login_change broadcast.
 */
package com.pelvinor.ui.my;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import com.android.pelvinor.wxapi.WXEntryActivity;
import com.android.pelvinor36.R;
import com.pelvinor.AppTestBase;
import com.pelvinor.constant.Constant;
import com.pelvinor.ui.NewMyWebViewActivity;
import com.pelvinor.util.PreferenceUtil;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import stubs.backend.BackendServer;

/** Registration, password recovery and the agreement text. */
public class RegisterTest extends AppTestBase {

    @Before
    public void signedOut() {
        // Every test starts with no token, and several tests assert it is still empty after a
        // refusal.
        Constant.mUToken = "";
    }

    static String toast() {
        // Returns null until a toast has been shown. The waits below compare with the literal
        // first, so null never throws.
        return ShadowToast.getTextOfLatestToast();
    }

    static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    static <T extends Activity> T next(Activity from, Class<T> screen) {
        // Fails with a null pointer if nothing was started. Otherwise the next line checks that
        // the target is the expected screen.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        // Building the screen from the recorded intent passes on its extras, such as TEL.
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    static boolean loginChangeSent() {
        Application app = RuntimeEnvironment.getApplication();
        // Searches every broadcast the application has sent so far for the _login_change action,
        // not only the latest one.
        return shadowOf(app).getBroadcastIntents().stream().anyMatch(i -> "_login_change".equals(i.getAction()));
    }

    /** Sends the SMS code from the screen and waits for the server's answer; returns the code the server made. */
    static String sendCode(Activity a, int button, String phone, String sent) throws Exception {
        a.findViewById(button).performClick();
        // The expected toast also tells refusals apart, as the no-account test passes the refusal
        // text here.
        waitFor(() -> sent.equals(toast()));
        // Returns null when the server made no code for that phone.
        return BackendServer.smsCode(phone);
    }

    @Test
    public void registerANewAccount() throws Exception {
        WXEntryActivity login = Robolectric.buildActivity(WXEntryActivity.class).setup().get();
        login.findViewById(R.id.layout_regeister).performClick();
        RegeisterActivity reg = next(login, RegeisterActivity.class);
        type(reg, R.id.et_tel, "13912345678");
        String code = sendCode(reg, R.id.zhuce_yanzheng, "13912345678", "验证码已发送");
        // The countdown may already have ticked once, so both 60秒 and 59秒 are accepted.
        assertTrue(text(reg, R.id.zhuce_yanzheng).matches("(59|60)秒"));
        assertFalse(reg.findViewById(R.id.zhuce_yanzheng).isClickable());
        // Advancing the main looper by 61 seconds runs the countdown past zero. The button then
        // reads 重新验证 and takes clicks again.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
        assertEquals("重新验证", text(reg, R.id.zhuce_yanzheng));
        assertTrue(reg.findViewById(R.id.zhuce_yanzheng).isClickable());
        type(reg, R.id.et_verti_code, code);
        reg.findViewById(R.id.layout_regeister).performClick();
        RegeisterPswdActivity pswd = next(reg, RegeisterPswdActivity.class);
        type(pswd, R.id.et_pswd_0, "abc123");
        type(pswd, R.id.et_pswd_1, "abc123");
        pswd.findViewById(R.id.layout_ok).performClick();
        waitFor(() -> pswd.isFinishing());
        assertEquals("注册成功", toast());
        // The token kept in memory must match the one saved under _UToken.
        assertEquals(Constant.mUToken, PreferenceUtil.getPreference(pswd.getApplicationContext(), "_UToken"));
        assertEquals("abc123", BackendServer.userField("13912345678", "password"));
        assertTrue(BackendServer.requests().toString().contains("POST https://api.example/Api/mobile_register?"));
        assertEquals(WXEntryActivity.class.getName(), shadowOf(pswd).getNextStartedActivity().getComponent().getClassName());
        // Success also sends the _login_change broadcast.
        assertTrue(loginChangeSent());
    }

    @Test
    public void registrationRefusals() throws Exception {
        RegeisterActivity reg = Robolectric.buildActivity(RegeisterActivity.class).setup().get();
        type(reg, R.id.et_tel, "12912345678");
        reg.findViewById(R.id.zhuce_yanzheng).performClick();
        // 12912345678 is refused on the screen itself, and no code is made for it on the server.
        assertEquals("请输入正确的手机号", toast());
        assertNull(BackendServer.smsCode("12912345678"));
        type(reg, R.id.et_tel, "13800000000");
        String code = sendCode(reg, R.id.zhuce_yanzheng, "13800000000", "验证码已发送");
        // Picks whichever of 000000 and 111111 differs from the real code, so the typed code is
        // wrong for certain.
        type(reg, R.id.et_verti_code, code.equals("000000") ? "111111" : "000000");
        reg.findViewById(R.id.layout_regeister).performClick();
        assertEquals("验证码错误", toast());
        // A wrong code also clears the code field.
        assertEquals("", text(reg, R.id.et_verti_code));
        // the right code, but for another number than the one now typed
        type(reg, R.id.et_tel, "13912345678");
        type(reg, R.id.et_verti_code, code);
        reg.findViewById(R.id.layout_regeister).performClick();
        assertEquals("验证码错误", toast());
        // Neither wrong attempt opened the password screen.
        assertNull(shadowOf(reg).getNextStartedActivity());

        // The password screen is built directly with a TEL extra, skipping the code step.
        RegeisterPswdActivity pswd = Robolectric.buildActivity(RegeisterPswdActivity.class,
                new Intent().putExtra("TEL", "13800000000")).setup().get();
        type(pswd, R.id.et_pswd_0, "abc123");
        type(pswd, R.id.et_pswd_1, "abc124");
        pswd.findViewById(R.id.layout_ok).performClick();
        // Two different passwords are refused before anything is sent.
        assertEquals("两次密码不一致", toast());
        // a phone that has an account already
        type(pswd, R.id.et_pswd_1, "abc123");
        pswd.findViewById(R.id.layout_ok).performClick();
        // 13800000000 already has an account, so the server refuses it. The user stays signed out
        // and the existing password remains 123456.
        waitFor(() -> "注册失败,该手机号已注册".equals(toast()));
        assertEquals("", Constant.mUToken);
        assertEquals("123456", BackendServer.userField("13800000000", "password"));
    }

    @Test
    public void agreementLinkOpensTheAgreementPage() {
        RegeisterActivity reg = Robolectric.buildActivity(RegeisterActivity.class).setup().get();
        reg.findViewById(R.id.zhuche_xieyi).performClick();
        Intent page = shadowOf(reg).getNextStartedActivity();
        assertEquals(NewMyWebViewActivity.class.getName(), page.getComponent().getClassName());
        // The agreement link opens the web page screen with this LINK.
        assertEquals("http://api.example/user/reg_agreement", page.getStringExtra("LINK"));
    }

    @Test
    public void recoverThePasswordThenSignInWithIt() throws Exception {
        WXEntryActivity login = Robolectric.buildActivity(WXEntryActivity.class).setup().get();
        // The forgot-password link leads to the phone verification screen.
        login.findViewById(R.id.layout_forgetpassword).performClick();
        MobileVerificationActivity verify = next(login, MobileVerificationActivity.class);
        type(verify, R.id.mobile_phone, "13800000000");
        String code = sendCode(verify, R.id.mobile_yanzheng, "13800000000", "验证码已发送");
        // the phone is changed after the code was sent: that code does not verify the new one
        type(verify, R.id.mobile_phone, "13912345678");
        type(verify, R.id.mobile_password, code);
        verify.findViewById(R.id.mobile_regeister).performClick();
        assertEquals("验证码错误", toast());
        assertNull(shadowOf(verify).getNextStartedActivity());
        type(verify, R.id.mobile_phone, "13800000000");
        type(verify, R.id.mobile_password, code);
        verify.findViewById(R.id.mobile_regeister).performClick();
        // The code matches the phone again, so the new-password screen opens with that phone.
        NewPasswordActivity np = next(verify, NewPasswordActivity.class);
        type(np, R.id.new_pswd_0, "newpass");
        type(np, R.id.new_pswd_1, "newpass");
        np.findViewById(R.id.new_ok).performClick();
        waitFor(() -> np.isFinishing());
        assertEquals("找回密码成功", toast());
        assertTrue(BackendServer.requests().toString().contains("POST https://api.example/Api/mobile_userinfo_update?"));
        assertTrue(loginChangeSent());
        // After the password is saved, the login screen is started. Signing in there with the new
        // password finishes it with 登录成功.
        WXEntryActivity again = next(np, WXEntryActivity.class);
        type(again, R.id.et_tel, "13800000000");
        type(again, R.id.et_pswd, "newpass");
        again.findViewById(R.id.layout_login).performClick();
        waitFor(() -> again.isFinishing());
        assertEquals("登录成功", toast());
    }

    @Test
    public void recoveryRefusesAPhoneWithNoAccount() throws Exception {
        MobileVerificationActivity verify = Robolectric.buildActivity(MobileVerificationActivity.class).setup().get();
        type(verify, R.id.mobile_phone, "13912345678");
        // The wait is for the refusal toast here, because the phone has no account and no code is
        // sent.
        sendCode(verify, R.id.mobile_yanzheng, "13912345678", "该手机号未注册");
        assertNull(BackendServer.smsCode("13912345678"));
        type(verify, R.id.mobile_password, "123456");
        verify.findViewById(R.id.mobile_regeister).performClick();
        // Any typed code is refused, since the server never made one for this phone.
        assertEquals("验证码错误", toast());
        assertNull(shadowOf(verify).getNextStartedActivity());
        // the server refuses a new password for it too
        NewPasswordActivity np = Robolectric.buildActivity(NewPasswordActivity.class,
                new Intent().putExtra("TEL", "13912345678")).setup().get();
        type(np, R.id.new_pswd_0, "newpass");
        type(np, R.id.new_pswd_1, "newpass");
        // Clears the toast left by the code request. Otherwise that identical 该手机号未注册 text would
        // end the wait below before the server answered.
        ShadowToast.reset();
        np.findViewById(R.id.new_ok).performClick();
        waitFor(() -> "该手机号未注册".equals(toast()));
        // After the refusal the screen stays open and no token is set.
        assertFalse(np.isFinishing());
        assertEquals("", Constant.mUToken);
    }

    @Test
    public void agreementScreenShowsTheText() {
        XieyiActivity xieyi = Robolectric.buildActivity(XieyiActivity.class).setup().get();
        // The agreement text is shown in the screen's text view and begins with 用户协议.
        assertTrue(text(xieyi, R.id.textxieyi).startsWith("用户协议"));
        // The back icon finishes the agreement screen.
        xieyi.findViewById(R.id.iv_back).performClick();
        assertTrue(xieyi.isFinishing());
    }
}
