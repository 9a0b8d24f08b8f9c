/*
 * Covers the account screens reached from the My tab: the account centre, nickname change,
 * password change and phone binding. signedIn signs in as PHONE and waits until the My tab has
 * saved that phone into preferences, so every test starts from a loaded user. The stub
 * BackendServer is then read back to see what each screen changed on the server. The tests wait
 * only where the result comes back from the server. Checks that need no server reply are asserted
 * right after the click.
 */
package com.pelvinor.ui.my;

import static com.pelvinor.ui.MyActivityTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;
import android.widget.EditText;

import com.android.pelvinor.wxapi.WXEntryActivity;
import com.android.pelvinor36.R;
import com.pelvinor.AppTestBase;
import com.pelvinor.constant.Constant;
import com.pelvinor.ui.MyActivity;
import com.pelvinor.ui.MyActivityTest;
import com.pelvinor.ui.ShopAddressActivity;
import com.pelvinor.util.PreferenceUtil;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import stubs.backend.BackendServer;

public class AccountTest extends AppTestBase {

    /**
     * This number is both the sign-in account and the key for reading the user's record on the
     * stub server. That holds even after the binding test gives the account a different mobile.
     */
    static final String PHONE = "13800000000";

    /** Signs in and lets the My tab load the user, as the app does before the account screens. */
    static MyActivity signedIn() throws Exception {
        // A blank intent signs in with no return target. 123456 is the password the other tests
        // expect this account to have.
        MyActivityTest.signIn(new Intent(), PHONE, "123456");
        MyActivity my = Robolectric.buildActivity(MyActivity.class).setup().get();
        // The phone appears in preferences only after the My tab has loaded the user. Waiting for
        // it keeps later screens from reading an empty profile.
        waitFor(() -> PHONE.equals(PreferenceUtil.getPreference(my, "_PHONE")));
        return my;
    }

    static void type(Activity a, int id, String s) {
        ((EditText) a.findViewById(id)).setText(s);
    }

    static String started(Activity a) {
        // Reads the next recorded start and returns its class name. It fails with a null pointer
        // if the click started nothing.
        return shadowOf(a).getNextStartedActivity().getComponent().getClassName();
    }

    @Test
    public void accountCentreShowsTheUserOpensItsScreensAndSignsOut() throws Exception {
        MyActivity my = signedIn();
        // The signed-in header opens the account centre, which is built from that very intent.
        my.findViewById(R.id.layout_logined).performClick();
        Activity centre = Robolectric.buildActivity(AccountcenterActivity.class,
                shadowOf(my).getNextStartedActivity()).setup().get();
        assertEquals("小草", text(centre, R.id.nicheng_xiugai));
        assertEquals(PHONE, text(centre, R.id.number_binding));

        // rows and screens are parallel arrays. Clicking rows[i] must start screens[i], so both
        // arrays need the same length and order.
        int[] rows = {R.id.zhanghu_nicheng, R.id.zhanghu_mima, R.id.zhanghu_phone, R.id.zhanghu_shouhuo};
        Class<?>[] screens = {ModifyNickNameActivity.class, ChangepasswordActivity.class, BindingPhoneActivity.class,
                ShopAddressActivity.class};
        for (int i = 0; i < rows.length; i++) {
            centre.findViewById(rows[i]).performClick();
            assertEquals(screens[i].getName(), started(centre));
        }

        // Signing out must clear the in-memory token, the stored token and both stored ids.
        centre.findViewById(R.id.zhanghu_tuichu).performClick();
        assertEquals("", Constant.mUToken);
        assertEquals("", PreferenceUtil.getPreference(centre, "_UToken"));
        // Joining the two ids and comparing against an empty string checks that both are empty in
        // one assertion.
        assertEquals("", PreferenceUtil.getPreference(centre, "_u_id") + PreferenceUtil.getPreference(centre, "_j_id"));
        assertTrue(centre.isFinishing());
    }

    @Test
    public void changeNicknameSavesItOnTheServerAndShowsIt() throws Exception {
        signedIn();
        Activity screen = Robolectric.buildActivity(ModifyNickNameActivity.class).setup().get();
        type(screen, R.id.et_username, "青草");
        screen.findViewById(R.id.layout_ok).performClick();
        // The screen finishes only after the server accepted the name. The next line confirms the
        // server now holds it.
        waitFor(() -> screen.isFinishing());
        assertEquals("青草", BackendServer.userField(PHONE, "nickname"));
        Intent back = shadowOf(screen).getNextStartedActivity();
        // The finishing screen starts the account centre. Built from that intent, the centre must
        // show the new name.
        Activity centre = Robolectric.buildActivity(AccountcenterActivity.class, back).setup().get();
        assertEquals("青草", text(centre, R.id.nicheng_xiugai));
    }

    @Test
    public void changePasswordRefusesAWrongOldOneThenSignsOutToTheLogin() throws Exception {
        signedIn();
        Activity screen = Robolectric.buildActivity(ChangepasswordActivity.class).setup().get();
        // the two new passwords differ: nothing is sent
        type(screen, R.id.et_old_pswd, "123456");
        type(screen, R.id.et_new_pswd0, "654321");
        type(screen, R.id.et_new_pswd1, "654320");
        screen.findViewById(R.id.layout_ok).performClick();
        // The mismatch toast is asserted with no wait, so this check answers before any request.
        assertEquals("两次输入的密码不一致", ShadowToast.getTextOfLatestToast());

        // The new passwords now match but the old one is wrong, so the server is asked and
        // refuses.
        type(screen, R.id.et_old_pswd, "000000");
        type(screen, R.id.et_new_pswd1, "654321");
        screen.findViewById(R.id.layout_ok).performClick();
        waitFor(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).contains("原密码错误"));
        // After the refusal the screen stays open, the user stays signed in, and the stored
        // password is unchanged.
        assertFalse(screen.isFinishing());
        assertFalse(TextUtils.isEmpty(Constant.mUToken));
        assertEquals("123456", BackendServer.userField(PHONE, "password"));

        type(screen, R.id.et_old_pswd, "123456");
        screen.findViewById(R.id.layout_ok).performClick();
        // With the right old password the change succeeds, and the user is signed out.
        waitFor(() -> screen.isFinishing());
        assertEquals("", Constant.mUToken);
        assertTrue(BackendServer.requests().toString().contains("POST https://api.example/Api/mobile_userinfo_update?"));
        Intent toLogin = shadowOf(screen).getNextStartedActivity();
        assertEquals(WXEntryActivity.class.getName(), toLogin.getComponent().getClassName());
        // The sign-in screen the change opened accepts the new password 654321, which shows the
        // server saved it.
        MyActivityTest.signIn(toLogin, PHONE, "654321");
        assertFalse(TextUtils.isEmpty(Constant.mUToken));
    }

    @Test
    public void bindPhoneSendsAnSmsCodeThenSavesTheNewPhone() throws Exception {
        signedIn();
        Activity screen = Robolectric.buildActivity(BindingPhoneActivity.class).setup().get();
        type(screen, R.id.zhaohui_phone, "13900000000");
        screen.findViewById(R.id.zhaohui_yanzheng).performClick();
        // The code request is sent for 13900000000, the number typed at that moment.
        waitFor(() -> "验证码已发送".equals(ShadowToast.getTextOfLatestToast()));

        // the phone is changed after the code was sent: the old code does not bind it
        type(screen, R.id.zhaohui_phone, "13700000000");
        type(screen, R.id.zhaohui_yanzhengm, BackendServer.smsCode("13900000000"));
        screen.findViewById(R.id.zhaohui_ok).performClick();
        // This is asserted right after the click, so the mismatch between the typed phone and the
        // phone the code was sent to is caught without a request.
        assertEquals("验证码错误", ShadowToast.getTextOfLatestToast());

        type(screen, R.id.zhaohui_phone, "13900000000");
        type(screen, R.id.zhaohui_yanzhengm, "x");
        screen.findViewById(R.id.zhaohui_ok).performClick();
        // With the right phone, a wrong code is refused the same way.
        assertEquals("验证码错误", ShadowToast.getTextOfLatestToast());

        type(screen, R.id.zhaohui_yanzhengm, BackendServer.smsCode("13900000000"));
        screen.findViewById(R.id.zhaohui_ok).performClick();
        waitFor(() -> screen.isFinishing());
        // The new number is stored as the mobile of the original PHONE account.
        assertEquals("13900000000", BackendServer.userField(PHONE, "mobile"));
    }
}
