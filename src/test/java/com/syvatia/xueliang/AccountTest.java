/*
 * Robolectric tests of the account flow, run through the real screens against the server that the
 * shared `server` field reaches. Each test builds an activity, types into its fields and clicks
 * its buttons. It then waits for a dialog text, a toast or the next started activity, and checks
 * the stored login through CommUtils.getLoginVO. Each test that changes a password first creates
 * its own account with a separate number, so the fixed logins the other tests sign in with stay
 * unchanged.
 */
package com.syvatia.xueliang;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import com.syvatia.xueliang.activity.ForgotPwdActivity;
import com.syvatia.xueliang.activity.LoginActivity;
import com.syvatia.xueliang.activity.MainMenuActivity;
import com.syvatia.xueliang.activity.ModifyPwdActivity;
import com.syvatia.xueliang.utils.CommUtils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

/** Start, log in, SMS code, reset and change the password. */
public class AccountTest extends ServerTest {
    @Test
    public void startOpensLoginAndWithAStoredLoginTheMainMenu() throws Exception {
        // With no login stored, the splash screen leads to the login screen. After signIn stores
        // one, the same start leads to the main menu instead.
        assertEquals(LoginActivity.class.getName(), next(splash()));
        signIn("13800000001", "123456");
        assertEquals(MainMenuActivity.class.getName(), next(splash()));
    }

    @Test
    public void logInStoresTheUserAndOpensTheMainMenu() throws Exception {
        LoginActivity login = signIn("13800000002", "654321");
        assertEquals(MainMenuActivity.class.getName(), next(login));
        // The stored login carries this account's user id, here "2".
        assertEquals("2", CommUtils.getLoginVO(login).getUserid());
    }

    @Test
    public void logInRefusesEmptyFieldsAndAWrongPassword() throws Exception {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // Any dialog shown while the screen starts must close first, so the dialog read after the
        // click is the one the click raised.
        await(() -> dialog() == null);
        login.findViewById(R.id.btn_sign_in).performClick();
        // The empty-fields check answers at once without the server, so it is asserted straight
        // after the click.
        assertEquals("用户名和密码不能为空", dialog());
        tapDialog(R.id.alert_no_title_dialog_ok);
        type(login, R.id.et_phone, "13800000001");
        type(login, R.id.et_password, "654321");
        login.findViewById(R.id.btn_sign_in).performClick();
        // The wrong password has to reach the server, so this waits for the reply instead of
        // asserting at once.
        await(() -> "用户名或密码错误".equals(dialog()));
        assertFalse(login.isFinishing());
        // A refused login keeps the screen open and stores no login.
        assertNull(CommUtils.getLoginVO(login));
    }

    @Test
    public void smsCodeIsSentFromLoginAndFromForgotPassword() throws Exception {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        await(() -> dialog() == null);
        type(login, R.id.et_phone, "13800000002");
        login.findViewById(R.id.code_timer).performClick();
        await(() -> "验证码发送成功".equals(ShadowToast.getTextOfLatestToast()));
        assertNotNull(server.smsCode("13800000002"));
        // Clears the login screen's toast, so the next wait cannot pass on the earlier success
        // message.
        ShadowToast.reset();
        ForgotPwdActivity forgot = Robolectric.buildActivity(ForgotPwdActivity.class).setup().get();
        type(forgot, R.id.fp_phone, "13800000002");
        forgot.findViewById(R.id.get_verify_code).performClick();
        await(() -> "验证码发送成功".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void resetAForgottenPasswordWithTheSmsCode() throws Exception {
        account("13900000601", "old601");
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.findViewById(R.id.forgotpwd_btn).performClick();
        // The forgot-password screen is built from the intent the login screen started, so it gets
        // whatever extras that intent carries.
        ForgotPwdActivity forgot = Robolectric.buildActivity(ForgotPwdActivity.class, shadowOf(login).getNextStartedActivity()).setup().get();
        type(forgot, R.id.fp_phone, "13900000601");
        forgot.findViewById(R.id.get_verify_code).performClick();
        // Waits both for the server to hold a code for this number and for any dialog to close
        // before the form is filled.
        await(() -> server.smsCode("13900000601") != null && dialog() == null);
        // A wrong code is tried first. After its refusal is dismissed, the real code read back
        // from the server is entered in the same form.
        type(forgot, R.id.verify_code, "x");
        type(forgot, R.id.new_pwd, "new601");
        type(forgot, R.id.new_confirm_pwd, "new601");
        forgot.findViewById(R.id.btn_fp_ok).performClick();
        await(() -> "验证码错误".equals(dialog()));
        tapDialog(R.id.alert_no_title_dialog_ok);
        type(forgot, R.id.verify_code, server.smsCode("13900000601"));
        forgot.findViewById(R.id.btn_fp_ok).performClick();
        await(forgot::isFinishing);
        assertEquals("处理成功", ShadowToast.getTextOfLatestToast());
        // signIn returns the login screen; that screen finishing shows the new password was
        // accepted.
        assertTrue(signIn("13900000601", "new601").isFinishing());
    }

    @Test
    public void changePasswordNeedsTheOldOneAndOffersToLogInAgain() throws Exception {
        account("13900000701", "old701");
        signIn("13900000701", "old701");
        ModifyPwdActivity modify = Robolectric.buildActivity(ModifyPwdActivity.class).setup().get();
        type(modify, R.id.old_pwd, "wrong");
        type(modify, R.id.new_pwd, "new701");
        type(modify, R.id.new_confirm_pwd, "new701");
        modify.findViewById(R.id.btn_fp_ok).performClick();
        await(() -> "原密码错误".equals(dialog()));
        tapDialog(R.id.alert_no_title_dialog_ok);
        type(modify, R.id.old_pwd, "old701");
        modify.findViewById(R.id.btn_fp_ok).performClick();
        // Once the old password matches, a dialog offers to log in again. Its ok button opens the
        // login screen and finishes this one.
        await(() -> "密码修改成功，是否重新登录？".equals(dialog()));
        tapDialog(R.id.alert_dialog_ok_btn);
        assertEquals(LoginActivity.class.getName(), next(modify));
        assertTrue(modify.isFinishing());
        // The stored login object remains after the change, but its real name is cleared.
        assertNull(CommUtils.getLoginVO(modify).getRealname());
        assertTrue(signIn("13900000701", "new701").isFinishing());
    }
}
