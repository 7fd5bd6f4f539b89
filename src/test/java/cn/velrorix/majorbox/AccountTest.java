/*
 * Drives the forgotten-password, registration, profile and settings screens under Robolectric,
 * building each screen from the intent the previous one started. Each test checks both what the
 * screens show and what the backend then returns. The BackendServer from TestSupport is reset
 * before every test, so each test starts from the same seeded accounts. Its codeFor lookup
 * supplies the verification codes the screens ask it to send. Asynchronous steps are awaited with
 * waitFor on a visible outcome such as a toast text, a started activity or a finishing screen, and
 * TestSupport.login both opens a session and reads back what the server stored.
 */
package cn.velrorix.majorbox;

import static cn.velrorix.majorbox.TestSupport.follow;
import static cn.velrorix.majorbox.TestSupport.type;
import static cn.velrorix.majorbox.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.util.HashMap;

import backend.BackendServer;
import cn.velrorix.majorbox.Bean.User;
import cn.velrorix.majorbox.network.http.HttpUrl;
import cn.velrorix.majorbox.network.http.HttpUtils;
import cn.velrorix.majorbox.user.contact.ContactActivity;
import cn.velrorix.majorbox.user.login.ForgetPasswordActivity;
import cn.velrorix.majorbox.user.login.LoginActivity;
import cn.velrorix.majorbox.user.profile.ProfileActivity;
import cn.velrorix.majorbox.user.profile.RegionActivity;
import cn.velrorix.majorbox.user.register.AccountRegisterActivity;
import cn.velrorix.majorbox.user.register.BasicInfoRegisterActivity;
import cn.velrorix.majorbox.user.register.EmailRegisterFragment;
import cn.velrorix.majorbox.user.register.RegisterResultActivity;
import cn.velrorix.majorbox.user.settings.BoundActivity;
import cn.velrorix.majorbox.user.settings.SettingActivity;
import cn.velrorix.majorbox.utilities.Utility;
import cn.velrorix.majorbox.views.InputView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** Forgotten password, register, profile, settings. */
@RunWith(RobolectricTestRunner.class)
public class AccountTest {
    /**
     * Shared server handle, reset in setUp so codes and account edits from one test never carry
     * into the next.
     */
    private BackendServer server;

    @Before
    public void setUp() {
        server = TestSupport.server();
        server.reset();
    }

    /**
     * Resolves a string resource so toasts and row texts are compared with the app's own strings
     * rather than literals.
     */
    private static String text(int id) {
        return RuntimeEnvironment.getApplication().getString(id);
    }

    /**
     * Clicks by view id; several tabs use a string resource id as their view id, so callers pass
     * R.string values here too.
     */
    private static void click(Activity a, int id) {
        a.findViewById(id).performClick();
    }

    /**
     * Waits until the latest toast is exactly this string; an earlier, different toast does not
     * satisfy it.
     */
    private static void waitToast(int id) {
        waitFor(() -> text(id).equals(ShadowToast.getTextOfLatestToast()));
    }

    /** Waits for the activity to start another one and builds it. */
    private static Activity next(Activity a) {
        // peek leaves the intent queued so getNextStartedActivity can take it next; the intent's
        // component decides which class is built.
        waitFor(() -> shadowOf(a).peekNextStartedActivity() != null);
        Intent i = shadowOf(a).getNextStartedActivity();
        // setup() runs the activity through create, start and resume, so the returned screen is
        // ready for input.
        return Robolectric.buildActivity(TestSupport.classOf(i), i).setup().get();
    }

    /**
     * Reads the R.id.value text nested inside the row with the given id.
     */
    private static String value(Activity a, int navId) {
        return ((TextView) a.findViewById(navId).findViewById(R.id.value)).getText().toString();
    }

    /** Logs in through LoginActivity; true when it went on to the start screen. */
    private static boolean loginScreen(String account, String password) {
        // Cleared first so a failure toast left by an earlier attempt cannot end the wait below
        // straight away.
        ShadowToast.reset();
        Activity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        type(login, R.id.account, account);
        type(login, R.id.password, password);
        click(login, R.id.login_btn);
        // Waits for whichever outcome comes first: the next screen starting, or the login failure
        // toast.
        waitFor(() -> shadowOf(login).peekNextStartedActivity() != null
                || text(R.string.error_fail_login).equals(ShadowToast.getTextOfLatestToast()));
        // Checked again after the wait, so a failure toast gives false and a started screen gives
        // true.
        return shadowOf(login).peekNextStartedActivity() != null;
    }

    /** Sends the code on the given button and types the printed code into verify_input. */
    private void sendCode(Activity a, int buttonId, String target) {
        // The server records the code per phone number or email, so polling codeFor(target) shows
        // when the request has arrived; that code is then typed as a user would.
        click(a, buttonId);
        waitFor(() -> server.codeFor(target) != null);
        type(a, R.id.verify_input, server.codeFor(target));
    }

    private static Activity registerTab(int tab) {
        // Enters registration from the pre page as a user would, then switches tab; the tab's view
        // id is its label's string resource id.
        Activity pre = Robolectric.buildActivity(PreActivity.class).setup().get();
        click(pre, R.id.register_btn);
        Activity reg = follow(pre);
        click(reg, tab);
        waitFor(() -> true);
        return reg;
    }

    private static void nickname(Activity basic, String nick) {
        type(basic, R.id.nickname_input, nick);
        click(basic, R.id.next_btn);
    }

    /**
     * The seeded account's email must be refused first, then the seeded user's nickname, the one
     * the profile test reads back; only fresh values let each step through.
     */
    @Test
    public void registerByEmailEndsOnResultAndLogsIn() {
        Activity reg = registerTab(R.string.fragment_email_register);
        type(reg, R.id.email_input, TestSupport.EMAIL);
        type(reg, R.id.password_input, "newpass123");
        click(reg, R.id.next_btn);
        waitToast(R.string.error_fail_reg_email_exists);
        type(reg, R.id.email_input, "new@example.com");
        type(reg, R.id.password_input, "newpass123");
        click(reg, R.id.next_btn);
        Activity basic = next(reg);
        assertEquals(BasicInfoRegisterActivity.class, basic.getClass());
        nickname(basic, "测试用户");
        waitToast(R.string.error_fail_reg_nickname_exists);
        nickname(basic, "新同学");
        Activity result = next(basic);
        assertEquals(RegisterResultActivity.class, result.getClass());
        // The basic-info screen closes itself once the result screen starts, so back does not
        // return to it.
        assertTrue(basic.isFinishing());
        click(result, R.id.start_btn);
        assertEquals(PreActivity.class, next(result).getClass());
        // Logging in with the new credentials shows that the account and its nickname reached the
        // server.
        assertEquals("新同学", TestSupport.login("new@example.com", "newpass123").nick_name);
    }

    /**
     * Phone registration: after a code is requested the send button is disabled, a wrong code is
     * refused, and the right one leads on to a working account.
     */
    @Test
    public void registerByPhoneChecksTheSmsCode() {
        Activity reg = registerTab(R.string.fragment_phone_register);
        type(reg, R.id.phone_input, "13912345678");
        sendCode(reg, R.id.sms_btn, "13912345678");
        assertFalse(reg.findViewById(R.id.sms_btn).isEnabled());
        String code = server.codeFor("13912345678");
        // Picks whichever of the two six-digit strings differs from the issued code, so the typed
        // code is sure to be wrong; if the server issued 000000, then 111111 is typed.
        type(reg, R.id.verify_input, code.equals("000000") ? "111111" : "000000");
        type(reg, R.id.password_input, "phonepass1");
        click(reg, R.id.next_btn);
        waitToast(R.string.error_fail_verify_not_exists);
        type(reg, R.id.verify_input, code);
        click(reg, R.id.next_btn);
        Activity basic = next(reg);
        nickname(basic, "手机用户");
        assertEquals(RegisterResultActivity.class, next(basic).getClass());
        // Logging in through the real login screen confirms the phone account works end to end.
        assertTrue(loginScreen("13912345678", "phonepass1"));
    }

    /**
     * The typed number must survive stop and restart, a tab switch must build the phone form
     * afresh, and recreation must restore the tab last shown.
     */
    @Test
    public void registerFormIsKeptWhileAwayAndSurvivesRecreation() {
        // A controller is kept so the same activity can be stopped, restarted and recreated.
        ActivityController<AccountRegisterActivity> c = Robolectric.buildActivity(AccountRegisterActivity.class).setup();
        click(c.get(), R.string.fragment_phone_register);
        waitFor(() -> true);
        type(c.get(), R.id.phone_input, "13912345678");
        // Leaving and returning without destroying the activity must keep the typed number.
        c.pause().stop().restart().start().resume();
        assertEquals("13912345678", ((InputView) c.get().findViewById(R.id.phone_input)).getValue());
        click(c.get(), R.string.fragment_email_register);
        waitFor(() -> true);
        click(c.get(), R.string.fragment_phone_register);
        waitFor(() -> true);
        // After a switch to email and back, the phone form is new, so its field is empty.
        assertEquals("", ((InputView) c.get().findViewById(R.id.phone_input)).getValue());
        c.recreate();
        // Email was the last tab chosen, so the recreated activity shows the email fragment in its
        // container.
        assertEquals(EmailRegisterFragment.class, c.get().getFragmentManager().findFragmentById(R.id.container).getClass());
    }

    /**
     * An unknown number must be refused with the account field still editable. The known phone
     * then gets a code, a wrong code is refused, and the right one resets the password.
     */
    @Test
    public void forgottenPasswordIsResetWithTheCode() {
        Activity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        click(login, R.id.forget_btn);
        Activity forget = follow(login);
        assertEquals(ForgetPasswordActivity.class, forget.getClass());
        type(forget, R.id.account_input, "13999999999");
        click(forget, R.id.verify_btn);
        waitToast(R.string.error_fail_find_user);
        assertTrue(forget.findViewById(R.id.account_input).isEnabled());
        type(forget, R.id.account_input, TestSupport.PHONE);
        sendCode(forget, R.id.verify_btn, TestSupport.PHONE);
        String code = server.codeFor(TestSupport.PHONE);
        type(forget, R.id.verify_input, code.equals("000000") ? "111111" : "000000");
        type(forget, R.id.password_input, "changed123");
        type(forget, R.id.confirm_input, "changed123");
        click(forget, R.id.next_btn);
        waitToast(R.string.error_fail_verify_not_exists);
        type(forget, R.id.verify_input, code);
        click(forget, R.id.next_btn);
        // The screen finishing marks the end of the reset request, so the success toast is checked
        // only after it.
        waitFor(forget::isFinishing);
        assertEquals(text(R.string.success_reset_password), ShadowToast.getTextOfLatestToast());
        // The old password must now fail and the new one succeed, both through the login screen.
        assertFalse(loginScreen(TestSupport.PHONE, TestSupport.PASSWORD));
        assertTrue(loginScreen(TestSupport.PHONE, "changed123"));
    }

    /**
     * Edits nickname, sex, signature and region from the profile screen, then checks that the
     * profile, the main screen's me tab and the server all show the new values.
     */
    @Test
    public void profileEditsShowOnProfileMeTabAndServer() {
        TestSupport.login(TestSupport.EMAIL, TestSupport.PASSWORD);
        ActivityController<MainActivity> mc = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = mc.get();
        // The me tab's view id is its label's string id; the wait covers the time until that tab's
        // profile row exists.
        main.findViewById(R.string.me).performClick();
        waitFor(() -> main.findViewById(R.id.profile) != null);
        click(main, R.id.profile);
        Intent i = shadowOf(main).getNextStartedActivity();
        // The profile screen is built from the started intent through a controller so it can later
        // be paused and resumed.
        ActivityController<ProfileActivity> c = Robolectric.buildActivity(ProfileActivity.class, i).setup();
        ProfileActivity profile = c.get();
        // These are the seeded user's stored values.
        assertEquals("测试用户", value(profile, R.id.nick_name));
        assertEquals(text(R.string.male), value(profile, R.id.sex));
        assertEquals("准备申请研究生", value(profile, R.id.sign));
        assertEquals("北京,海淀区", value(profile, R.id.region));
        ImageView photo = profile.findViewById(R.id.photo);
        // The photo starts as the loading placeholder resource; once anything else is set, it must
        // be a bitmap.
        waitFor(() -> shadowOf(photo.getDrawable()).getCreatedFromResId() != R.drawable.icon_jiazai_xinxizixun);
        assertTrue(photo.getDrawable() instanceof BitmapDrawable);

        click(profile, R.id.nick_name);
        Activity nick = next(profile);
        type(nick, R.id.nickname_input, "改过的名字");
        click(nick, R.id.confirm_btn);
        waitFor(nick::isFinishing);

        click(profile, R.id.sex);
        // The sex picker's list is tapped at row 1 next, which the later asserts show to be
        // female.
        Activity sex = next(profile);
        ((ListView) sex.findViewById(android.R.id.list)).performItemClick(null, 1, 1);
        waitFor(sex::isFinishing);

        click(profile, R.id.sign);
        Activity sign = next(profile);
        type(sign, R.id.sign_input, "新的签名");
        click(sign, R.id.confirm_btn);
        waitFor(sign::isFinishing);

        click(profile, R.id.region);
        Activity region = next(profile);
        assertEquals(RegionActivity.class, region.getClass());
        // Region is picked in two levels, a province and then one of its districts; the second
        // pick closes the picker.
        pickRegion(region, "上海");
        pickRegion(region, "徐汇区");
        waitFor(region::isFinishing);

        // Pausing and resuming the profile screen must bring up every saved edit.
        c.pause().resume();
        assertEquals("改过的名字", value(profile, R.id.nick_name));
        assertEquals(text(R.string.female), value(profile, R.id.sex));
        assertEquals("新的签名", value(profile, R.id.sign));
        assertEquals("上海,徐汇区", value(profile, R.id.region));

        // The main screen, once resumed, must show the new nickname and the female icon.
        mc.pause().resume();
        assertEquals("改过的名字", ((TextView) main.findViewById(R.id.nick_name)).getText().toString());
        ImageView sexIcon = main.findViewById(R.id.sex);
        assertEquals(R.drawable.nv, shadowOf(sexIcon.getDrawable()).getCreatedFromResId());

        // A fresh login returns the user as the server now stores it.
        User stored = TestSupport.login(TestSupport.EMAIL, TestSupport.PASSWORD);
        assertEquals("改过的名字", stored.nick_name);
        assertEquals(User.FEMALE, stored.sex);
        assertEquals("新的签名", stored.sign);
        assertEquals("上海,徐汇区", stored.region_name);
    }

    /**
     * Recreation must keep the picker's level. After the first recreate, back leads to the
     * provinces. After the second, the district list must still be shown for the final pick.
     */
    @Test
    public void regionPickerKeepsItsLevelWhenRecreated() {
        TestSupport.login(TestSupport.EMAIL, TestSupport.PASSWORD);
        ActivityController<RegionActivity> c = Robolectric.buildActivity(RegionActivity.class).setup();
        pickRegion(c.get(), "北京");
        c.recreate();
        c.get().onBackPressed();
        pickRegion(c.get(), "上海");
        c.recreate();
        pickRegion(c.get(), "徐汇区");
        waitFor(c.get()::isFinishing);
        // The saved region is the province and district joined by a comma.
        assertEquals("上海,徐汇区", TestSupport.login(TestSupport.EMAIL, TestSupport.PASSWORD).region_name);
    }

    /** Waits for the region list to show the name and taps it. */
    private static void pickRegion(Activity region, String name) {
        // Waits until the list exists and holds the name, then looks the position up again for the
        // click.
        waitFor(() -> position(region, name) >= 0);
        ListView list = region.findViewById(android.R.id.list);
        list.performItemClick(null, position(region, name), 0);
        waitFor(() -> true);
    }

    /**
     * Gives -1 while the list is not yet in the layout or does not hold the name; items are
     * compared with the name by equals.
     */
    private static int position(Activity region, String name) {
        ListView list = region.findViewById(android.R.id.list);
        if (list == null) {
            return -1;
        }
        for (int p = 0; p < list.getCount(); p++) {
            if (name.equals(list.getItemAtPosition(p))) {
                return p;
            }
        }
        return -1;
    }

    /**
     * Settings: a disabled email row, binding a phone with a code, the change-password dialog and
     * logout.
     */
    @Test
    public void settingsBindPhoneResetPasswordAndLogout() {
        User user = TestSupport.login(TestSupport.EMAIL, TestSupport.PASSWORD);
        ActivityController<SettingActivity> c = Robolectric.buildActivity(SettingActivity.class).setup();
        SettingActivity settings = c.get();
        assertFalse(settings.findViewById(R.id.email).isEnabled());
        // This user has no phone yet, so the phone row shows the no-value text.
        assertEquals(text(R.string.novalue), value(settings, R.id.phone));

        click(settings, R.id.contact);
        assertEquals(ContactActivity.class, next(settings).getClass());

        click(settings, R.id.phone);
        Activity bound = next(settings);
        assertEquals(BoundActivity.class, bound.getClass());
        type(bound, R.id.account_input, "13700000000");
        sendCode(bound, R.id.verify_btn, "13700000000");
        click(bound, R.id.bound_btn);
        waitFor(bound::isFinishing);
        // Pausing and resuming the settings screen makes the phone row show the bound number.
        c.pause().resume();
        assertEquals("13700000000", value(settings, R.id.phone));

        click(settings, R.id.reset);
        // The dialog's fields are composite input views, filled through typeIn.
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        typeIn(dialog.findViewById(R.id.password_old), TestSupport.PASSWORD);
        typeIn(dialog.findViewById(R.id.password_new), "settings12");
        typeIn(dialog.findViewById(R.id.password_confirm), "settings13");
        dialog.findViewById(R.id.ok).performClick();
        // Mismatched new and confirm passwords are refused at once, with no wait, before anything
        // else happens.
        assertEquals(text(R.string.error_fail_confirm_notmatch), ShadowToast.getTextOfLatestToast());
        typeIn(dialog.findViewById(R.id.password_confirm), "settings12");
        dialog.findViewById(R.id.ok).performClick();
        waitToast(R.string.success_reset_password);
        // A successful change must dismiss the dialog.
        assertFalse(dialog.isShowing());

        click(settings, R.id.logout_btn);
        assertEquals(PreActivity.class, next(settings).getClass());
        // Logout must remove the stored token.
        assertEquals(null, Utility.getLocalValue(settings, "token"));
        HashMap<String, String> values = new HashMap<String, String>();
        values.put("token", user.token);
        // Sends the token from before logout straight to the logout endpoint and expects 2025 in
        // the reply text.
        assertTrue(HttpUtils.post4String(HttpUrl.USER_MBLOGOUT, values, false).contains("2025"));

        // The new password logs in, and the bound phone stays on the account.
        assertNotEquals(null, TestSupport.login(TestSupport.EMAIL, "settings12").token);
        assertEquals("13700000000", TestSupport.login(TestSupport.EMAIL, "settings12").phone);
    }

    /**
     * Sets the inner R.id.input text of a composite input view directly, without key events.
     */
    private static void typeIn(View inputView, String value) {
        ((TextView) inputView.findViewById(R.id.input)).setText(value);
    }
}
