/*
 * Exercises the application-profile screen: scores, text fields, subject and university. Each is
 * edited on its own screen and then checked on the profile rows and in the transcript the server
 * returns. Each test resets the server and logs in either the seeded email user, who has a
 * transcript, or the phone user, who has none. ApplicationActivity is opened through a controller.
 * Editors are built from the intent a row click starts; back waits for an editor to finish, then
 * restarts the profile screen so it shows the saved data. The last two tests check Utility's score
 * validators and a row view built in code.
 */
package cn.velrorix.majorbox;

import static cn.velrorix.majorbox.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import java.util.HashMap;

import cn.velrorix.majorbox.Bean.ApplicationInfo;
import cn.velrorix.majorbox.Bean.BaseBean;
import cn.velrorix.majorbox.Bean.User;
import cn.velrorix.majorbox.network.http.HttpUrl;
import cn.velrorix.majorbox.network.http.HttpUtils;
import cn.velrorix.majorbox.user.application.ApplicationActivity;
import cn.velrorix.majorbox.user.application.GradeInputActivity;
import cn.velrorix.majorbox.user.application.SelectActivity;
import cn.velrorix.majorbox.user.application.UniverstiyActivity;
import cn.velrorix.majorbox.user.application.ValueInputActivity;
import cn.velrorix.majorbox.utilities.Utility;
import cn.velrorix.majorbox.views.MyApplicationItemInfoView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/** Application profile: scores, texts, subject and university against the stand-in. */
@RunWith(RobolectricTestRunner.class)
public class ApplicationTest {

    /**
     * Kept so back can take the same profile screen through stop and restart.
     */
    private ActivityController<ApplicationActivity> controller;
    private ApplicationActivity app;

    @Before
    public void setUp() {
        TestSupport.server().reset();
    }

    /** Logs in the user without a transcript (user 2) by phone, stored as LoginActivity does. */
    private static void loginNewUser() {
        HashMap<String, String> values = new HashMap<String, String>();
        values.put("phone", TestSupport.PHONE);
        values.put("password", TestSupport.PASSWORD);
        String json = HttpUtils.post4String(HttpUrl.LOGIN_MBPHONELOGIN, values, false);
        BaseBean<User> bean = new Gson().fromJson(json, new TypeToken<BaseBean<User>>() {
        }.getType());
        bean.getData().get(0).saveToLocal();
    }

    /** The transcript the stand-in holds for the logged-in user. */
    private static ApplicationInfo remote() {
        // Sent with no form values; the first ApplicationInfo in the reply is the transcript.
        String json = HttpUtils.post4String(HttpUrl.USER_MBGETTRANSCRIPT, null, true);
        BaseBean<ApplicationInfo> bean = new Gson().fromJson(json, new TypeToken<BaseBean<ApplicationInfo>>() {
        }.getType());
        return bean.getData().get(0);
    }

    private static String text(int id) {
        return RuntimeEnvironment.getApplication().getString(id);
    }

    /** Opens the application screen and waits for the transcript to show. */
    private void openApplication() {
        controller = Robolectric.buildActivity(ApplicationActivity.class).setup();
        app = controller.get();
        // The GPA row gaining any text, even the no-value text, marks the transcript load as done.
        waitFor(() -> value(app, R.id.gpa_item).length() > 0);
    }

    /** The value shown by a NavView or MyApplicationItemInfoView row. */
    private static String value(Activity activity, int rowId) {
        View row = activity.findViewById(rowId);
        View v = row.findViewById(R.id.value);
        if (v == null) {
            v = row.findViewById(R.id.myapplicationinfo_value);
        }
        return ((TextView) v).getText().toString();
    }

    /** Clicks a row of the application screen and builds the screen it starts. */
    private Activity open(int rowId) {
        app.findViewById(rowId).performClick();
        // The intent is taken, not peeked, so it cannot be mistaken for the next row's intent.
        Intent next = shadowOf(app).getNextStartedActivity();
        return Robolectric.buildActivity(TestSupport.classOf(next), next).setup().get();
    }

    /** Waits for an editor screen to close and returns to the application screen. */
    private void back(Activity editor) {
        waitFor(editor::isFinishing);
        // Stopping and restarting brings the profile screen back to the front, where the asserts
        // expect the saved data.
        controller.pause().stop().restart().start().resume();
    }

    /** Fills the total and the sub-score fields of the grade screen and saves. */
    private static void grades(Activity grade, String total, String... parts) {
        ((TextView) grade.findViewById(R.id.input_totle).findViewById(R.id.input)).setText(total);
        // Sub-score rows are children of grade_input_ll in order; parts fill them from the first,
        // and GPA passes none.
        ViewGroup rows = grade.findViewById(R.id.grade_input_ll);
        for (int i = 0; i < parts.length; i++) {
            ((TextView) rows.getChildAt(i).findViewById(R.id.input)).setText(parts[i]);
        }
        // A refused input leaves the screen open with a toast, as the tests below check.
        grade.findViewById(R.id.input_ok).performClick();
    }

    /**
     * The new user starts with every row empty; a click on the TOEFL row expands its detail block,
     * whose own click opens the grade editor.
     */
    @Test
    public void newUserSavesToeflAndSeesItUnderTheToeflRow() {
        loginNewUser();
        openApplication();
        String none = text(R.string.novalue);
        assertEquals(none, value(app, R.id.toefl_item));
        assertEquals(none, value(app, R.id.major_item));
        assertEquals(none, value(app, R.id.subject_item));
        assertEquals(none, value(app, R.id.university_item));

        app.findViewById(R.id.toefl_item).performClick();
        assertEquals(View.VISIBLE, app.findViewById(R.id.toefl_info).getVisibility());
        Activity grade = open(R.id.toefl_info);
        // Total 100, then listening, speaking, reading and writing, matching the row asserts
        // below.
        grades(grade, "100", "25", "26", "24", "25");
        back(grade);

        assertEquals("100", remote().getTOEFL());
        assertEquals("100", value(app, R.id.toefl_item));
        assertEquals("25", value(app, R.id.toefl_listen));
        assertEquals("26", value(app, R.id.toefl_speak));
        assertEquals("24", value(app, R.id.toefl_read));
        assertEquals("25", value(app, R.id.toefl_write));
        // The detail block is still expanded after the round trip.
        assertEquals(View.VISIBLE, app.findViewById(R.id.toefl_info).getVisibility());
    }

    /**
     * The email user's transcript shows; an out-of-range total and a blank part are each refused,
     * and the stored values resubmitted close the editor.
     */
    @Test
    public void storedTranscriptShowsAndBadOrUnchangedScoresSaveNothing() {
        TestSupport.login(TestSupport.EMAIL, TestSupport.PASSWORD);
        openApplication();
        assertEquals("105", value(app, R.id.toefl_item));
        assertEquals("3.5", value(app, R.id.gre_AW));
        assertEquals(text(R.string.novalue), value(app, R.id.ietls_item));
        assertEquals("计算机科学", value(app, R.id.subject_item));
        assertEquals("东岸理工大学,计算机学院", value(app, R.id.university_item));

        app.findViewById(R.id.toefl_item).performClick();
        Activity grade = open(R.id.toefl_info);
        // 130 is above the TOEFL total range of 0–120 checked in the validator test, so
        // error_grade is shown.
        grades(grade, "130", "27", "24", "28", "26");
        assertEquals(text(R.string.error_grade), ShadowToast.getTextOfLatestToast());
        grades(grade, "105", "27", "", "28", "26");
        // A blank part gets its own message, and the screen stays open.
        assertEquals(text(R.string.error_blank_grade), ShadowToast.getTextOfLatestToast());
        assertFalse(grade.isFinishing());
        // The stored values again: the screen closes at once, without a request.
        grades(grade, "105", "27", "24", "28", "26");
        assertTrue(grade.isFinishing());
        // The server still holds the stored total and first part.
        assertEquals("105", remote().getTOEFL());
        assertEquals("27", remote().getTOEFL_l());
    }

    /**
     * GPA takes only a total; IELTS, GMAT and GRE take four, four and three parts.
     */
    @Test
    public void gpaIeltsGmatAndGreSaveAndShow() {
        loginNewUser();
        openApplication();
        Activity grade = open(R.id.gpa_item);
        grades(grade, "3.85");
        back(grade);
        grade = open(R.id.ietls_info);
        grades(grade, "7.5", "8", "7", "7.5", "6.5");
        back(grade);
        grade = open(R.id.gmat_info);
        grades(grade, "720", "40", "50", "7", "5.5");
        back(grade);
        grade = open(R.id.gre_info);
        // GRE has three sub-scores; the first shows as gre_V, and the last, 4.0, is stored as
        // GRE_aw.
        grades(grade, "325", "158", "167", "4.0");
        back(grade);

        ApplicationInfo saved = remote();
        assertEquals("3.85", saved.getGPA());
        assertEquals("6.5", saved.getIELTS_w());
        assertEquals("7", saved.getGMAT_ir());
        assertEquals("5.5", saved.getGMAT_aw());
        assertEquals("4.0", saved.getGRE_aw());
        // The saved transcript must also equal the locally stored copy, compared with
        // ApplicationInfo.equals.
        assertEquals(saved, ApplicationInfo.getFromLocal());
        assertEquals("3.85", value(app, R.id.gpa_item));
        assertEquals("7.5", value(app, R.id.ietls_item));
        assertEquals("7.5", value(app, R.id.ietls_read));
        assertEquals("720", value(app, R.id.gmat_item));
        assertEquals("50", value(app, R.id.gmat_Q));
        assertEquals("325", value(app, R.id.gre_item));
        assertEquals("158", value(app, R.id.gre_V));
    }

    @Test
    public void textFieldsSaveAndShow() {
        loginNewUser();
        openApplication();
        // Paired by index: each row opens a plain-text editor and gets the value at the same
        // index.
        int[] rows = {R.id.major_item, R.id.experience_item, R.id.awards_item, R.id.certificate_item};
        String[] values = {"软件工程", "2年实习", "数学竞赛一等奖", "计算机二级"};
        for (int i = 0; i < rows.length; i++) {
            Activity input = open(rows[i]);
            ((TextView) input.findViewById(R.id.input_value)).setText(values[i]);
            input.findViewById(R.id.value_input_ok).performClick();
            back(input);
            assertEquals(values[i], value(app, rows[i]));
        }
        ApplicationInfo saved = remote();
        assertEquals("软件工程", saved.getMajor());
        assertEquals("2年实习", saved.getExperience());
        assertEquals("数学竞赛一等奖", saved.getAward());
        assertEquals("计算机二级", saved.getCertificate());
    }

    @Test
    public void subjectAndUniversityPickedFromListsShow() {
        loginNewUser();
        openApplication();
        Activity select = open(R.id.subject_item);
        ListView subjects = select.findViewById(R.id.select_list);
        // Subjects load asynchronously; position 2 is tapped once the list has items, and the
        // stored subject id becomes 3.
        waitFor(() -> subjects.getAdapter().getCount() > 0);
        subjects.performItemClick(null, 2, 0);
        back(select);
        assertEquals("商科管理", value(app, R.id.subject_item));
        assertEquals("3", remote().getSubject_id());

        // University is a drill-down: a country, then a university, then one of its schools. Back
        // from the school list returns to the universities so a different one can be picked.
        Activity univ = open(R.id.university_item);
        pick(univ, "美国");
        pick(univ, "东岸理工大学");
        univ.onBackPressed();
        pick(univ, "湖滨大学");
        pick(univ, "文理学院");
        back(univ);
        // University and school are shown and stored joined by a comma.
        assertEquals("湖滨大学,文理学院", value(app, R.id.university_item));
        assertEquals("湖滨大学,文理学院", remote().getUniv_name());
    }

    /**
     * After a country is picked and the activity recreated, back must return to the country list,
     * and picking from there must still reach the end.
     */
    @Test
    public void universityDrillDownKeepsItsLevelWhenRecreated() {
        loginNewUser();
        ActivityController<UniverstiyActivity> c = Robolectric.buildActivity(UniverstiyActivity.class).setup();
        pick(c.get(), "美国");
        c.recreate();
        c.get().onBackPressed();
        pick(c.get(), "美国");
        pick(c.get(), "湖滨大学");
        pick(c.get(), "文理学院");
        waitFor(c.get()::isFinishing);
        assertEquals("湖滨大学,文理学院", remote().getUniv_name());
    }

    /** Waits for the shown level of the drill-down to list its names and taps the given one. */
    private static void pick(Activity univ, String name) {
        // One-element array so the lambda can hand the found list out; the fragment in
        // R.id.container is the level now shown.
        ListView[] list = new ListView[1];
        waitFor(() -> {
            android.app.Fragment f = univ.getFragmentManager().findFragmentById(R.id.container);
            // Null while the fragment or its view does not exist yet.
            list[0] = f == null || f.getView() == null ? null : (ListView) f.getView().findViewById(android.R.id.list);
            return list[0] != null && list[0].getAdapter().getCount() > 0
                    && indexOf(list[0], name) >= 0;
        });
        // The adapter index is used as the click position.
        list[0].performItemClick(null, indexOf(list[0], name), 0);
    }

    /**
     * Gives -1 when the name is absent; items are compared with the name by equals.
     */
    private static int indexOf(ListView list, String name) {
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (name.equals(list.getAdapter().getItem(i))) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Each validator takes a string; in-range values pass, while values over the range, in a wrong
     * step, or malformed are refused.
     */
    @Test
    public void scoreChecksKeepRangesAndRefuseMalformedNumbers() {
        // TOEFL totals run 0–120 and sections go up to 30; a leading zero, as in 05, is refused.
        assertTrue(Utility.isValidTOEFL("120") && Utility.isValidTOEFL("0") && Utility.isValidTOEFL_x("30"));
        assertFalse(Utility.isValidTOEFL("121") || Utility.isValidTOEFL("05") || Utility.isValidTOEFL_x("31"));
        // GPA goes up to 4.3 with at most two decimals, so 4.31 and 3.855 fail.
        assertTrue(Utility.isValidGPA("4.3") && Utility.isValidGPA("3.85"));
        assertFalse(Utility.isValidGPA("4.31") || Utility.isValidGPA("3.855"));
        // IELTS moves in half bands up to 9, so 6.3 and 9.5 fail.
        assertTrue(Utility.isValidIELTS("9") && Utility.isValidIELTS("6.5"));
        assertFalse(Utility.isValidIELTS("9.5") || Utility.isValidIELTS("6.3"));
        // GRE totals accept 340 and refuse 346, a section tops out at 170, and writing accepts 6.0
        // but refuses 6.5.
        assertTrue(Utility.isValidGRE("340") && Utility.isValidGRE_v("170") && Utility.isValidGRE_aw("6.0"));
        assertFalse(Utility.isValidGRE("346") || Utility.isValidGRE_v("171") || Utility.isValidGRE_aw("6.5"));
        // GMAT totals top out at 800, verbal at 60 and integrated reasoning at 8; writing accepts
        // 5.5.
        assertTrue(Utility.isValidGMAT("800") && Utility.isValidGMAT_v("60") && Utility.isValidGMAT_ir("8")
                && Utility.isValidGMAT_aw("5.5"));
        assertFalse(Utility.isValidGMAT("801") || Utility.isValidGMAT_v("61") || Utility.isValidGMAT_ir("9"));
        // Two decimal points, or a comma where the half point goes, are refused rather than parsed.
        assertFalse(Utility.isValidGPA("3.5.5"));
        assertFalse(Utility.isValidIELTS("6.,"));
        assertFalse(Utility.isValidGRE_aw("3.,"));
        assertFalse(Utility.isValidGMAT_aw("4.,"));
        // Eleven-digit strings such as 12345678901 exceed the int maximum 2147483647 and must be
        // refused.
        assertFalse(Utility.isValidTOEFL("12345678901") || Utility.isValidGRE_v("99999999999"));
    }

    @Test
    public void scoreRowMadeInCodeShowsItsValue() {
        // Built with only a context rather than inflated from a layout, and the value must still
        // reach its text view.
        MyApplicationItemInfoView row = new MyApplicationItemInfoView(RuntimeEnvironment.getApplication());
        row.setValue("25");
        assertEquals("25", ((TextView) row.findViewById(R.id.myapplicationinfo_value)).getText().toString());
    }
}
