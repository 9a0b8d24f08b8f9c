/*
 * Robolectric tests of the withdraw-password screens and the withdrawal detail screen, run against
 * the BackendServer stub, which stores user fields and SMS codes and logs every request. Each test
 * signs in through the AccountTest helpers, reaches a screen through open, types into fields and
 * clicks. It then waits for a toast or for the screen to finish before reading the stored
 * withdraw_password back from the server. open follows whatever activity a click started, so each
 * test walks the same path a user takes from TixianPswdActivity.
 */
package com.pelvinor.ui.my;

import static com.pelvinor.ui.MyActivityTest.text;
import static com.pelvinor.ui.my.AccountTest.PHONE;
import static com.pelvinor.ui.my.AccountTest.signedIn;
import static com.pelvinor.ui.my.AccountTest.started;
import static com.pelvinor.ui.my.AccountTest.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;

import com.android.pelvinor.model.TiXianInfo;
import com.android.pelvinor36.R;
import com.pelvinor.AppTestBase;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import stubs.backend.BackendServer;

public class WithdrawTest extends AppTestBase {

    /**
     * Clicks the view with id row, then builds and sets up the activity that the click started,
     * taking its class from the Intent's component. If nothing was started, getNextStartedActivity
     * gives null and this throws; if the named class is not an Activity, asSubclass throws.
     */
    static Activity open(Activity from, int row) throws Exception {
        from.findViewById(row).performClick();
        Intent i = shadowOf(from).getNextStartedActivity();
        return Robolectric.buildActivity(Class.forName(i.getComponent().getClassName()).asSubclass(Activity.class), i)
                .setup().get();
    }

    static Activity withdrawPasswordScreen() {
        // Uses an explicit component so the Intent names TixianPswdActivity under the package
        // "com.android.pelvinor".
        Intent intent = new Intent().setClassName("com.android.pelvinor", TixianPswdActivity.class.getName());
        return Robolectric.buildActivity(TixianPswdActivity.class, intent).setup().get();
    }

    @Test
    public void changeWithdrawPasswordRefusesTwoDifferentNewOnesAndSendsAGoodOne() throws Exception {
        signedIn();
        Activity screen = open(withdrawPasswordScreen(), R.id.tixianpswd_mima);
        assertEquals(SheZmiMaActivity.class, screen.getClass());
        type(screen, R.id.shezhi_old_pswd, "000000");
        type(screen, R.id.shezhi_new_pswd0, "888888");
        // This differs from shezhi_new_pswd0 in its last digit, so the mismatch toast is expected.
        type(screen, R.id.shezhi_new_pswd1, "888880");
        screen.findViewById(R.id.shezhi_ok).performClick();
        assertEquals("两次输入的密码不一致", ShadowToast.getTextOfLatestToast());
        // The mismatch is refused on the client, because no withdrawPassSet request reaches the
        // server.
        assertFalse(BackendServer.requests().toString().contains("withdrawPassSet"));

        // Only the second new field is retyped; the old password and the first new field keep
        // their text.
        type(screen, R.id.shezhi_new_pswd1, "888888");
        screen.findViewById(R.id.shezhi_ok).performClick();
        waitFor(() -> screen.isFinishing());
        // Reads what the server stored, not the screen, to show that the POST carried the new
        // value.
        assertEquals("888888", BackendServer.userField(PHONE, "withdraw_password"));
        assertTrue(BackendServer.requests().toString().contains("POST https://api.example/Api/User/withdrawPassSet?"));
        assertEquals(AccountcenterActivity.class.getName(), started(screen));

        // now that one is set, a wrong old one is refused and the screen stays
        Activity again = open(withdrawPasswordScreen(), R.id.tixianpswd_mima);
        // Old "000000" was accepted the first time, while no password was set; now the stored one
        // is 888888, so the same old value is refused.
        type(again, R.id.shezhi_old_pswd, "000000");
        type(again, R.id.shezhi_new_pswd0, "999999");
        type(again, R.id.shezhi_new_pswd1, "999999");
        again.findViewById(R.id.shezhi_ok).performClick();
        waitFor(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).contains("原提现密码错误"));
        assertFalse(again.isFinishing());
        // The failed change leaves the stored password untouched.
        assertEquals("888888", BackendServer.userField(PHONE, "withdraw_password"));
    }

    @Test
    public void findWithdrawPasswordChecksAnSmsCodeSentToTheUsersPhoneThenSetsTheNewOne() throws Exception {
        signedIn();
        Activity check = open(withdrawPasswordScreen(), R.id.tixianpswd_zhaohui);
        assertEquals(TxSheZhiActivity.class, check.getClass());
        // another phone than the user's is refused by the server
        type(check, R.id.tixianzh_phone, "13900000000");
        check.findViewById(R.id.tixianzh_yanzheng).performClick();
        waitFor(() -> "手机号与绑定手机号不一致".equals(ShadowToast.getTextOfLatestToast()));

        type(check, R.id.tixianzh_phone, PHONE);
        check.findViewById(R.id.tixianzh_yanzheng).performClick();
        // This toast is checked at once, before idle, so it is shown by the click itself and not
        // by a later answer.
        assertEquals("短信已发送手机", ShadowToast.getTextOfLatestToast());
        shadowOf(Looper.getMainLooper()).idle();
        // the code arrives silently: the loading dialog goes when it has
        waitFor(() -> ((FragmentActivity) check).getSupportFragmentManager().findFragmentByTag("progress_dialog") == null);
        // Types the code the server stub issued for PHONE, the one that server check expects.
        type(check, R.id.tixianzh_yanzhengm, BackendServer.smsCode(PHONE));
        check.findViewById(R.id.tixianzh_OK).performClick();
        // Finishing is asserted without waitFor, so accepting the code happens during the click.
        assertTrue(check.isFinishing());

        Intent next = shadowOf(check).getNextStartedActivity();
        // Builds the reset screen from the Intent that the check screen started as it finished.
        Activity reset = Robolectric.buildActivity(TxZhaoHuiActivity.class, next).setup().get();
        // the server refuses an empty one: the screen stays
        reset.findViewById(R.id.tixianzh_ok).performClick();
        waitFor(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).contains("新密码不能为空"));
        assertFalse(reset.isFinishing());
        type(reset, R.id.tixianzh_et, "777777");
        reset.findViewById(R.id.tixianzh_ok).performClick();
        waitFor(() -> reset.isFinishing());
        assertEquals("777777", BackendServer.userField(PHONE, "withdraw_password"));
        assertEquals(AccountcenterActivity.class.getName(), started(reset));
    }

    @Test
    public void withdrawalDetailShowsTheRecordPassedAsModel() {
        TiXianInfo info = new TiXianInfo();
        // Each setter feeds one view: bmention goes to amount, bstime to date, bls to orderNo and
        // bresidue to syAmount.
        info.setBmention("50.00");
        info.setBstime("2016-05-01 10:00");
        info.setBls("TX20160501001");
        info.setBresidue("38.00");
        Activity detail = Robolectric.buildActivity(TiXianDetailActivity.class,
                new Intent().putExtra("model", info)).setup().get();
        assertEquals("50.00", text(detail, R.id.amount));
        // The type label is fixed text, since the model sets no type.
        assertEquals("提现", text(detail, R.id.type));
        assertEquals("2016-05-01 10:00", text(detail, R.id.date));
        assertEquals("TX20160501001", text(detail, R.id.orderNo));
        assertEquals("38.00", text(detail, R.id.syAmount));
    }
}
