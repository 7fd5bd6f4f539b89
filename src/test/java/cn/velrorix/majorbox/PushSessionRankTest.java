/*
 * Robolectric tests that drive the app through broadcasts, activities and a local backend server
 * that is reset before each test. They cover push registration with alias and tag setup, logout
 * pushes that clear the stored session, the daily reminder alarm, token errors, and the rank
 * screen with its charts and saved history. Many tests first log in through TestSupport.login,
 * which stores the user's token locally, then build an activity and poll with waitFor, which idles
 * the main looper until a condition holds or fails after 15 seconds. Push messages are the same
 * broadcasts JPushInterface declares, so the app's receiver handles them as if a push service had
 * sent them.
 */
package cn.velrorix.majorbox;

import static cn.velrorix.majorbox.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Canvas;
import android.view.View;
import android.widget.ListView;

import cn.jpush.android.api.JPushInterface;
import cn.velrorix.majorbox.Bean.User;
import cn.velrorix.majorbox.JPush.JPush;
import cn.velrorix.majorbox.database.MajorsDBHelper;
import cn.velrorix.majorbox.entries.HistoryEntry;
import cn.velrorix.majorbox.network.http.HttpAsyncTask;
import cn.velrorix.majorbox.network.http.HttpUrl;
import cn.velrorix.majorbox.others.RankActivity;
import cn.velrorix.majorbox.others.RankFragment;
import cn.velrorix.majorbox.user.contact.ContactActivity;
import cn.velrorix.majorbox.user.login.LoginActivity;
import cn.velrorix.majorbox.utilities.Utility;
import cn.velrorix.majorbox.views.HorizontalBarChartView;
import cn.velrorix.majorbox.views.LineChartView;
import cn.velrorix.majorbox.views.PieChartView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPath;
import org.robolectric.shadows.ShadowToast;

/** Push, session ends, rank. */
@RunWith(RobolectricTestRunner.class)
public class PushSessionRankTest {

    /**
     * Application context, taken again in each setUp and used for broadcasts, local storage reads
     * and system services.
     */
    private Context app;

    @Before
    public void setUp() {
        // server() starts the backend on first use and points the app's server properties at its
        // port; reset() then drops what an earlier test left there, such as logins.
        TestSupport.server().reset();
        app = RuntimeEnvironment.getApplication();
        // These static fields in Utility live as long as the JVM, so without nulling them a test
        // could start with the alarm state of an earlier test.
        Utility.alarmManager = null;
        Utility.alarmIntent = null;
    }

    /**
     * Resolves a string resource so assertions compare against the app's own texts rather than
     * copies of them.
     */
    private static String text(int id) {
        return RuntimeEnvironment.getApplication().getString(id);
    }

    /** Sends a custom message as the push service would. */
    private void push(String extra) {
        // The JSON extra's action field selects what the receiver does. waitFor(() -> true) idles
        // the main looper once, so the receiver has run before the caller asserts.
        Intent intent = new Intent(JPushInterface.ACTION_MESSAGE_RECEIVED);
        intent.putExtra(JPushInterface.EXTRA_MESSAGE, "msg");
        intent.putExtra(JPushInterface.EXTRA_EXTRA, extra);
        app.sendBroadcast(intent);
        waitFor(() -> true);
    }

    @Test
    public void mainScreenRegistersPushAndLogoutPushClearsSession() {
        // Logging in before building MainActivity gives the registration upload a stored token, so
        // the server can record the registration id as the user's jpush_id.
        User user = TestSupport.login(TestSupport.EMAIL, TestSupport.PASSWORD);
        Robolectric.buildActivity(MainActivity.class).setup();
        // The upload runs in the background, so the test polls for JPUSH_IS_UPDATE_ID instead of
        // checking it right after setup.
        waitFor(() -> Utility.getLocalBoolean(app, JPush.JPUSH_IS_UPDATE_ID));
        assertEquals(JPushInterface.getRegistrationID(app), TestSupport.server().userValue(user.getUser_id(), "jpush_id"));

        // alias set by the main screen, tags once the deadline tab has synced the followed majors
        waitFor(() -> Utility.getLocalBoolean(app, JPush.JPUSH_ALIAS) && Utility.getLocalBoolean(app, JPush.JPUSH_TAGS));
        SharedPreferences pushed = JPushInterface.preferences(app);
        assertEquals(user.getUser_id(), pushed.getString(JPushInterface.ALIAS, null));
        // The six tags are compared as a set, so their order in the stored string set does not
        // matter.
        assertEquals(new HashSet<String>(Arrays.asList("M1", "M4", "M5", "M8", "M9", "M12")), pushed.getStringSet(JPushInterface.TAGS, null));

        // A push whose action is not action_logout must leave the token in place; this guards
        // against the session being cleared by any message.
        push("{\"action\":\"other\",\"time\":\"2024-05-01 10:00\"}");
        assertEquals(user.getToken(), Utility.getLocalValue(app, User.TOKEN));
        // action_logout clears both the token and the session id from local storage.
        push("{\"action\":\"action_logout\",\"time\":\"2024-05-01 10:00\"}");
        assertNull(Utility.getLocalValue(app, User.TOKEN));
        assertNull(Utility.getLocalValue(app, User.SESSION_ID));
    }

    @Test
    public void unfinishedPushRegistrationIsNotSentAsDone() {
        TestSupport.login(TestSupport.EMAIL, TestSupport.PASSWORD);
        // getRegistrationID only makes a new id when none is kept, so the empty string stored here
        // is returned to the app as the registration id.
        JPushInterface.preferences(app).edit().putString("registration_id", "").commit();
        Robolectric.buildActivity(MainActivity.class).setup();
        // Waiting for JPUSH_TAGS lets the main screen finish its push setup first; otherwise the
        // negative check below could pass before any upload was tried.
        waitFor(() -> Utility.getLocalBoolean(app, JPush.JPUSH_TAGS));
        // The test expects the upload flag to stay false while the id is empty.
        assertFalse(Utility.getLocalBoolean(app, JPush.JPUSH_IS_UPDATE_ID));
    }

    @Test
    public void logoutPushInForegroundShowsDialogLeadingToPrePage() {
        TestSupport.login(TestSupport.EMAIL, TestSupport.PASSWORD);
        // The shadowed task list puts MainActivity on top, so the app counts as in the foreground
        // and the test expects a dialog besides the cleared token.
        ActivityManager.RunningTaskInfo top = new ActivityManager.RunningTaskInfo();
        top.topActivity = new ComponentName(app, MainActivity.class);
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setTasks(Collections.singletonList(top));
        push("{\"action\":\"action_logout\",\"time\":\"2024-05-01 10:00\"}");
        assertNull(Utility.getLocalValue(app, User.TOKEN));
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // The message is the login_again text followed directly by the push's time field, with
        // nothing in between.
        assertEquals(text(R.string.login_again) + "2024-05-01 10:00", shadowOf(dialog).getMessage().toString());
        // Confirming the dialog should start PreActivity; the idle lets the click's work run
        // before the started intent is read.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> true);
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(PreActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void dailyAlarmShowsReminderNotification() {
        TestSupport.login(TestSupport.EMAIL, TestSupport.PASSWORD);
        Robolectric.buildActivity(MainActivity.class).setup();
        ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
        // MainActivity should have scheduled a repeating alarm with a one-day interval.
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.getNextScheduledAlarm();
        assertNotNull(alarm);
        assertEquals(AlarmManager.INTERVAL_DAY, alarm.interval);
        try {
            // Sending the alarm's PendingIntent directly runs what the alarm would run, and the
            // test expects exactly one notification with the reminder title and text.
            alarm.operation.send();
        } catch (PendingIntent.CanceledException e) {
            // Rethrown as AssertionError so the test fails with the cause instead of declaring the
            // checked exception.
            throw new AssertionError(e);
        }
        waitFor(() -> true);
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        List<Notification> shown = shadowOf(nm).getAllNotifications();
        assertEquals(1, shown.size());
        assertEquals(text(R.string.daily_alarm_title), shadowOf(shown.get(0)).getContentTitle().toString());
        assertEquals(text(R.string.daily_alarm_content), shadowOf(shown.get(0)).getContentText().toString());
    }

    @Test
    public void registrationSentOnlyWithStoredToken() {
        // No login has happened yet, so the test expects the id to be kept locally under JPUSH_ID
        // and the upload flag to stay false.
        Intent registered = new Intent(JPushInterface.ACTION_REGISTRATION_ID);
        registered.putExtra(JPushInterface.EXTRA_REGISTRATION_ID, "reg-1");
        app.sendBroadcast(registered);
        waitFor(() -> true);
        assertEquals("reg-1", Utility.getLocalValue(app, JPush.JPUSH_ID));
        assertFalse(Utility.getLocalBoolean(app, JPush.JPUSH_IS_UPDATE_ID));

        User user = TestSupport.login(TestSupport.EMAIL, TestSupport.PASSWORD);
        // The same intent is reused with its extra replaced, so reg-2 replaces reg-1; after login
        // the new id must reach the server.
        registered.putExtra(JPushInterface.EXTRA_REGISTRATION_ID, "reg-2");
        app.sendBroadcast(registered);
        waitFor(() -> Utility.getLocalBoolean(app, JPush.JPUSH_IS_UPDATE_ID));
        assertEquals("reg-2", TestSupport.server().userValue(user.getUser_id(), "jpush_id"));
    }

    @Test
    public void unknownTokenClearsDataAndOpensLogin() {
        TestSupport.login(TestSupport.EMAIL, TestSupport.PASSWORD);
        // After this reset the stored token is one the server no longer knows, so MainActivity's
        // first request should fail and send the user to LoginActivity.
        TestSupport.server().reset(); // the server forgot the login
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // peekNextStartedActivity leaves the intent in place for getNextStartedActivity below.
        waitFor(() -> shadowOf(main).peekNextStartedActivity() != null);
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(text(R.string.login_again), ShadowToast.getTextOfLatestToast());
        assertNull(Utility.getLocalValue(app, User.TOKEN));
        assertNull(Utility.getLocalValue(app, User.SESSION_ID));
    }

    @Test
    public void replyThatIsNotJsonEndsAsNetworkError() {
        final List<String> called = new ArrayList<String>();
        // Asks the JSON client for the university logo image, so the reply body is not JSON; the
        // test expects neither callback to run and the connection-failure toast to be shown.
        new HttpAsyncTask<Object>(app, Object.class, HttpUrl.UNIVERSITY_LOGO + "logo1.png", null) {
            @Override
            public void onFail(int code) {
                called.add("fail");
            }

            @Override
            public void onSuccess(ArrayList<Object> data) {
                called.add("success");
            }
        }.execute();
        waitFor(() -> text(R.string.error_fail_connection).equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(called.isEmpty());
    }

    @Test
    public void noStoredTokenAsksToLogInAgain() {
        // No login happens in this test, so ContactActivity starts without a stored token and
        // should show the login_again dialog at once.
        Activity screen = Robolectric.buildActivity(ContactActivity.class).setup().get();
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals(text(R.string.login_again), shadowOf(dialog).getMessage().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> true);
        assertEquals(PreActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void rankListsNonZeroScoresAndSavesHistory() {
        TestSupport.login(TestSupport.EMAIL, TestSupport.PASSWORD);
        RankActivity rank = Robolectric.buildActivity(RankActivity.class).setup().get();
        RankFragment fragment = (RankFragment) rank.getSupportFragmentManager().findFragmentById(R.id.container);
        // rankAdapter is set only after the rank reply has been handled, so its presence marks the
        // data as loaded.
        waitFor(() -> fragment.rankAdapter != null);
        ListView list = fragment.getListView();
        // Measuring and laying out the list by hand, 1080 wide and 8000 high, makes the ListView
        // create a row view for every item so TestSupport.texts can read them.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), 0);
        list.layout(0, 0, 1080, 8000);
        String shown = TestSupport.texts(rank).toString();
        // user 1 among users 1, 3-7: TOEFL 105 of 110, 105, 102, 98; no IELTS or GMAT of his own
        assertEquals(4, fragment.rankAdapter.getCount());
        // Worked example: TOEFL scores 110, 105, 102 and 98 give a highest of 110, a lowest of 98
        // and an average of 415 / 4 = 103.75, and the user's 105 is second.
        assertTrue(shown, shown.contains("TOEFL, No. 2, 最高, 110, 最低, 98, 平均, 103.75"));
        assertTrue(shown, shown.contains("GPA, No. 2, 最高, 3.8, 最低, 3, 平均, 3.42"));
        assertTrue(shown, shown.contains("experience, No. 3, 最高, 4, 最低, 1, 平均, 2.2"));
        assertFalse(shown, shown.contains("IELTS") || shown.contains("GMAT"));
        MajorsDBHelper db = new MajorsDBHelper(app);
        // GRE gets a history row even though its row text is not checked, while IELTS, where the
        // user has no score, gets none.
        for (String item : new String[] {"TOEFL", "GRE", "GPA", "experience"}) {
            assertEquals(item, 1, db.getItemHistory("0", item).size());
        }
        // The saved average is the same string as the one shown, 103.75.
        assertEquals("103.75", db.getItemHistory("0", "TOEFL").get(0).avg);
        assertEquals(0, db.getItemHistory("0", "IELTS").size());
        db.close();
    }

    @Test
    public void oldApiReplyWithNoRecordsOrNotJsonGivesItsMessage() {
        // The task is never executed; only extractJSONToList and getErrorMsg are called, so
        // doInBackground just returns null.
        cn.velrorix.majorbox.network.HttpAsyncTask task = new cn.velrorix.majorbox.network.HttpAsyncTask(app) {
            @Override
            protected String doInBackground(String... params) {
                return null;
            }
        };
        // An empty JSON array should map to error_no_data, and an HTML body to error_server.
        assertEquals(text(R.string.error_no_data), task.getErrorMsg(task.extractJSONToList("[]", "major", "major_id")));
        assertEquals(text(R.string.error_server), task.getErrorMsg(task.extractJSONToList("<html></html>", "major", "major_id")));
    }

    @Test
    public void rankChartsDrawBarsPieAndALineThatStaysOnTheAxis() {
        HashMap<String, String> backgrounds = new HashMap<String, String>();
        backgrounds.put("本科", "3");
        // A single background entry valued 3 is enough to draw a bar; its last drawn rect must
        // have a positive height.
        HorizontalBarChartView bars = new HorizontalBarChartView(app, backgrounds);
        bars.layout(0, 0, 1080, 200);
        Canvas canvas = new Canvas();
        bars.draw(canvas);
        assertTrue(shadowOf(canvas).getLastDrawnRect().bottom > shadowOf(canvas).getLastDrawnRect().top);

        PieChartView pie = new PieChartView(app);
        pie.setValues(90);
        pie.layout(0, 0, 100, 100);
        pie.draw(canvas);
        // Drawing a pie set to 90 should paint exactly two arcs.
        assertEquals(2, shadowOf(canvas).getArcPaintHistoryCount());

        // an old average below today's minimum, between two in range
        LineChartView line = new LineChartView(app);
        // Averages 100, 95 and 104 against today's highest 110 and lowest 98: 95 lies below the
        // lowest, and every point of the first drawn path must still have a y above 0.
        line.setHistoryValues(new ArrayList<HistoryEntry>(Arrays.asList(new HistoryEntry("0", "TOEFL", "100"),
                new HistoryEntry("0", "TOEFL", "95"), new HistoryEntry("0", "TOEFL", "104"))), 110, 98);
        line.layout(0, 0, 1100, 400);
        line.draw(canvas);
        for (ShadowPath.Point p : shadowOf(shadowOf(canvas).getDrawnPath(0)).getPoints()) {
            assertTrue(p.toString(), p.getY() > 0);
        }
    }

    @Test
    public void rankScreenKeepsOneFragmentAfterRecreation() {
        TestSupport.login(TestSupport.EMAIL, TestSupport.PASSWORD);
        ActivityController<RankActivity> rank = Robolectric.buildActivity(RankActivity.class).setup();
        waitFor(() -> ((RankFragment) rank.get().getSupportFragmentManager().findFragmentById(R.id.container)).rankAdapter != null);
        // recreate() rebuilds the activity from saved state, and the fragment manager restores
        // RankFragment itself; another fragment added on creation would make the count 2.
        rank.recreate();
        assertEquals(1, rank.get().getSupportFragmentManager().getFragments().size());
    }

    @Test
    public void rankReplyAfterTheUserLeftIsStillSaved() {
        TestSupport.login(TestSupport.EMAIL, TestSupport.PASSWORD);
        // The activity is destroyed while the rank request may still be running; the test expects
        // the reply to be saved to history all the same.
        Robolectric.buildActivity(RankActivity.class).create().start().stop().destroy();
        MajorsDBHelper db = new MajorsDBHelper(app);
        waitFor(() -> db.getItemHistory("0", "TOEFL").size() == 1);
        db.close();
    }

    @Test
    public void rankOfUnknownUserShowsServerErrorAndSavesNothing() {
        // There is no login here; the test expects the server's "no such user" message as a toast,
        // no adapter and no saved history.
        RankActivity rank = Robolectric.buildActivity(RankActivity.class).setup().get();
        RankFragment fragment = (RankFragment) rank.getSupportFragmentManager().findFragmentById(R.id.container);
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("no such user", ShadowToast.getTextOfLatestToast());
        assertNull(fragment.rankAdapter);
        MajorsDBHelper db = new MajorsDBHelper(app);
        assertEquals(0, db.getItemHistory("0", "TOEFL").size());
        db.close();
    }
}
