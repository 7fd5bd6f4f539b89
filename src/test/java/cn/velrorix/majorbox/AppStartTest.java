/*
 * Checks launch routing, the pre page, login, the four-tab main screen and the callback entry
 * under Robolectric, with the shared BackendServer reset before each test. Where launch goes
 * depends on whether TestSupport.login has left a session. Screens reached through started intents
 * are built with TestSupport.follow, and asynchronous results are awaited with
 * TestSupport.waitFor.
 */
package cn.velrorix.majorbox;

import static cn.velrorix.majorbox.TestSupport.follow;
import static cn.velrorix.majorbox.TestSupport.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.ImageView;
import android.widget.LinearLayout;

import cn.velrorix.majorbox.major.deadline.DeadlineFragment;
import cn.velrorix.majorbox.user.login.LoginActivity;
import cn.velrorix.majorbox.user.register.AccountRegisterActivity;
import cn.velrorix.majorbox.utilities.Utility;
import cn.velrorix.majorbox.wxapi.WXEntryActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Launch, pre page, log in, main screen, callback entry. */
@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    @Before
    public void setUp() {
        TestSupport.server().reset();
    }

    private static String text(int id) {
        return RuntimeEnvironment.getApplication().getString(id);
    }

    /**
     * Clears Utility's private static toast by reflection so the shortToast call on the worker is
     * the first to create it. Any exception the worker throws is caught into failure instead of
     * being lost.
     */
    @Test
    public void firstToastFromAWorkerThreadShowsOnTheMainThread() throws Exception {
        java.lang.reflect.Field shared = Utility.class.getDeclaredField("toast");
        shared.setAccessible(true);
        shared.set(null, null);
        Throwable[] failure = new Throwable[1];
        // The call runs on a thread other than the main one, which is the case this test covers.
        Thread worker = new Thread(() -> Utility.shortToast(R.string.login_again));
        worker.setUncaughtExceptionHandler((thread, e) -> failure[0] = e);
        worker.start();
        // join waits for the worker to end, so failure holds its outcome before the assert.
        worker.join();
        assertNull(failure[0]);
        // After the worker ends cleanly, the toast must still appear with the expected text.
        TestSupport.waitFor(() -> text(R.string.login_again).equals(ShadowToast.getTextOfLatestToast()));
    }

    /**
     * Without a stored session, the start screen opens the pre page and closes itself.
     */
    @Test
    public void launchWithoutSessionOpensPrePage() {
        Activity start = Robolectric.buildActivity(StartActivity.class).setup().get();
        assertEquals(PreActivity.class, follow(start).getClass());
        assertTrue(start.isFinishing());
    }

    /**
     * With a session nothing has started yet when setup returns; follow then gets the main screen.
     */
    @Test
    public void launchWithSessionOpensMainScreenAfterOneSecond() {
        TestSupport.login(TestSupport.EMAIL, TestSupport.PASSWORD);
        Activity start = Robolectric.buildActivity(StartActivity.class).setup().get();
        assertNull(shadowOf(start).getNextStartedActivity());
        assertEquals(MainActivity.class, follow(start).getClass());
    }

    @Test
    public void prePageOpensLoginAndRegister() {
        Activity pre = Robolectric.buildActivity(PreActivity.class).setup().get();
        // Each intent is taken right after its click, so the second check sees only the register
        // intent.
        pre.findViewById(R.id.login_btn).performClick();
        assertEquals(LoginActivity.class.getName(), shadowOf(pre).getNextStartedActivity().getComponent().getClassName());
        pre.findViewById(R.id.register_btn).performClick();
        assertEquals(AccountRegisterActivity.class.getName(), shadowOf(pre).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void loginByEmailLandsOnDeadlineTab() {
        Activity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        type(login, R.id.account, TestSupport.EMAIL);
        type(login, R.id.password, TestSupport.PASSWORD);
        login.findViewById(R.id.login_btn).performClick();
        TestSupport.waitFor(() -> shadowOf(login).peekNextStartedActivity() != null);
        // The token must already be saved when the next screen starts.
        assertFalse(Utility.getLocalValue(login, "token").isEmpty());
        Activity main = follow(login);
        assertEquals(MainActivity.class, main.getClass());
        // The deadline tab is shown after login; fragments are found by their title used as tag.
        assertEquals(text(R.string.deadline), main.getActionBar().getTitle());
        assertTrue(main.getFragmentManager().findFragmentByTag(text(R.string.deadline)) instanceof DeadlineFragment);
    }

    @Test
    public void loginRefusesWrongPasswordAndBlankFields() {
        Activity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // Blank fields are refused at once, so the toast is checked without waiting.
        login.findViewById(R.id.login_btn).performClick();
        assertEquals(text(R.string.error_blank_login), ShadowToast.getTextOfLatestToast());
        type(login, R.id.account, TestSupport.EMAIL);
        type(login, R.id.password, "wrong12345");
        login.findViewById(R.id.login_btn).performClick();
        TestSupport.waitFor(() -> text(R.string.error_fail_login).equals(ShadowToast.getTextOfLatestToast()));
        assertNull(shadowOf(login).getNextStartedActivity());
        // A failed login must leave no token stored.
        assertNull(Utility.getLocalValue(login, "token"));
    }

    @Test
    public void mainScreenSwitchesBetweenFourTabs() {
        TestSupport.login(TestSupport.EMAIL, TestSupport.PASSWORD);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        LinearLayout tabs = main.findViewById(R.id.tab);
        // Tabs are the four children of R.id.tab; each tab's view id is its label's string id.
        assertEquals(4, tabs.getChildCount());
        main.findViewById(R.string.nav_article).performClick();
        TestSupport.waitFor(() -> true);
        assertEquals(text(R.string.nav_article), main.getActionBar().getTitle());
        // Switching hides the deadline fragment rather than removing it, so it can still be found
        // by tag.
        assertTrue(main.getFragmentManager().findFragmentByTag(text(R.string.nav_article)).isVisible());
        assertTrue(main.getFragmentManager().findFragmentByTag(text(R.string.deadline)).isHidden());
        // The article tab is child 2 and shows its selected icon, while child 0 falls back to its
        // default icon.
        assertEquals(R.drawable.xinxizixun_xuanzhong, iconOf(tabs, 2));
        assertEquals(R.drawable.guanzhuzhuanye_moren, iconOf(tabs, 0));
    }

    @Test
    public void mainScreenTabsSwitchAfterRecreation() {
        TestSupport.login(TestSupport.EMAIL, TestSupport.PASSWORD);
        // Recreated before any click, so the switch must work on the fragments restored after
        // recreation.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).create().start().resume().recreate().visible().get();
        main.findViewById(R.string.nav_article).performClick();
        TestSupport.waitFor(() -> true);
        assertTrue(main.getFragmentManager().findFragmentByTag(text(R.string.nav_article)).isVisible());
        assertTrue(main.getFragmentManager().findFragmentByTag(text(R.string.deadline)).isHidden());
    }

    private static int iconOf(LinearLayout tabs, int index) {
        // Reads which drawable resource the tab's image was created from.
        ImageView img = tabs.getChildAt(index).findViewById(R.id.img);
        return shadowOf(img.getDrawable()).getCreatedFromResId();
    }

    /**
     * Built with an empty intent, the entry screen must finish straight away.
     */
    @Test
    public void callbackEntryFinishesAtOnce() {
        Activity entry = Robolectric.buildActivity(WXEntryActivity.class, new Intent()).setup().get();
        assertTrue(entry.isFinishing());
    }
}
