/*
 * Drives the app's majors screens end to end under Robolectric, against the server behind
 * TestSupport, which each test resets and logs into before it starts. Tests build activities,
 * click their views and menu items, and hand each started Intent to the next activity by hand,
 * because Robolectric records started activities rather than launching them. call() reads and
 * changes server state directly as the logged-in user and parses the reply into majors. rowOf()
 * and row() find list rows by their visible text, so waitFor can poll until asynchronous loads
 * have filled a list. Local follow state is read back through MajorsDao.
 */
package cn.velrorix.majorbox;

import static cn.velrorix.majorbox.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cn.velrorix.majorbox.Bean.BaseBean;
import cn.velrorix.majorbox.Bean.Major;
import cn.velrorix.majorbox.database.MajorsDao;
import cn.velrorix.majorbox.major.add.FollowActivity;
import cn.velrorix.majorbox.major.info.MajorActivity;
import cn.velrorix.majorbox.major.recommend.InputActivity;
import cn.velrorix.majorbox.major.recommend.MultiUniversitySelectActivity;
import cn.velrorix.majorbox.major.recommend.RecommendActivity;
import cn.velrorix.majorbox.major.recommend.RecommendConditionActivity;
import cn.velrorix.majorbox.major.search.MajorSearchActivity;
import cn.velrorix.majorbox.major.search.SearchInputActivity;
import cn.velrorix.majorbox.major.search.SearchResultActivity;
import cn.velrorix.majorbox.major.search.SearchSelectActivity;
import cn.velrorix.majorbox.network.http.HttpUrl;
import cn.velrorix.majorbox.network.http.HttpUtils;
import cn.velrorix.majorbox.university.info.UniversityActivity;
import cn.velrorix.majorbox.views.DeadlineItemView;
import cn.velrorix.majorbox.views.XListView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.time.Duration;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** Deadlines tab, follow drill-down, major page, major search, recommendation. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h1600dp")
public class MajorsTest {

    /**
     * The reset runs before the login so every test starts from the same server data with a fresh
     * session.
     */
    @Before
    public void setUp() {
        TestSupport.server().reset();
        TestSupport.login(TestSupport.EMAIL, TestSupport.PASSWORD);
    }

    @Test
    public void deadlineTabShowsBadgesAndUnfollowsOnLongPress() {
        // setup() takes the activity through create, start, resume and visible, so the deadline
        // list starts loading right away.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Both rows are awaited because the list fills asynchronously, and the first row may show
        // before the last.
        waitFor(() -> row(main, "计算机科学硕士") != null && row(main, "教育学硕士") != null);
        DeadlineItemView cs = row(main, "计算机科学硕士");
        // The expected count goes through daysTo, which truncates in the same way as the badge.
        // Five days ahead gets the urgent background, and 75 days ahead below gets the relaxed
        // one.
        assertBadge(cs, daysTo(LocalDate.now().plusDays(5)) + text(R.string.days), R.drawable.urgent_btn_bg);
        assertBadge(row(main, "机械工程硕士"), text(R.string.expired), R.drawable.expired_btn_bg);
        assertBadge(row(main, "新闻学硕士"), text(R.string.pending), R.drawable.pending_btn_bg);
        assertBadge(row(main, "教育学硕士"), daysTo(LocalDate.now().plusDays(75)) + text(R.string.days),
                R.drawable.relex_btn_bg);

        // Tapping the university name opens that university's page, and the link travels as an
        // Intent extra.
        cs.universityView.performClick();
        // The check peeks rather than gets, so the recorded Intent is still there for
        // getNextStartedActivity on the next line.
        waitFor(() -> shadowOf(main).peekNextStartedActivity() != null);
        assertEquals("https://www.example.edu/east-coast-tech",
                shadowOf(main).getNextStartedActivity().getStringExtra(UniversityActivity.UNIVERSITY_LINK));

        // A long press on the row content opens a confirm dialog. Only its confirm button sends
        // the unfollow.
        cs.findViewById(R.id.item_content).performLongClick();
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        dialog.findViewById(R.id.confirm).performClick();
        waitFor(() -> text(R.string.success_unfollow).equals(ShadowToast.getTextOfLatestToast()));
        waitFor(() -> row(main, "计算机科学硕士") == null);
        // The unfollow must reach both the local database and the server. Major id 1 is the
        // computer science row removed above.
        assertFalse(new MajorsDao(main).hasMajor(1));
        assertFalse(followedOnServer().contains(1));

        // Follows changed elsewhere show after a pull down; 14 days left is the warning colour.
        call(HttpUrl.FOLLOW_ADD, "major_id", "2");
        // These two server-side changes bypass the app, so the list shows them only after the
        // pull-down refresh below.
        call(HttpUrl.FOLLOW_DELETE, "major_id", "9");
        XListView list = main.findViewById(android.R.id.list);
        pull(list);
        waitFor(() -> row(main, "商业分析硕士") != null);
        assertBadge(row(main, "商业分析硕士"), daysTo(LocalDate.now().plusDays(15)) + text(R.string.days),
                R.drawable.warning_btn_bg);
        // Dropping the row is not enough. The refresh must also remove major 9 from the local
        // database, so local follows mirror the server.
        assertNull(row(main, "经济学硕士"));
        assertFalse(new MajorsDao(main).hasMajor(9));

        // With no follows left on the server, a refresh empties the list and shows the no-data text.
        for (String id : new String[] {"2", "4", "5", "8", "12"}) {
            call(HttpUrl.FOLLOW_DELETE, "major_id", id);
        }
        pull(list);
        // The no-data view appearing is the sign that the refresh has finished with an empty
        // reply.
        waitFor(() -> main.findViewById(R.id.no_data).getVisibility() == View.VISIBLE);
        assertNull(row(main, "商业分析硕士"));
        assertFalse(new MajorsDao(main).hasMajor(2));
    }

    @Test
    public void failedPullDownBeforeAnyLoadStopsTheSpinner() {
        // get() returns the activity before any lifecycle call, so connectivity can be set before
        // onCreate runs.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class);
        // With no active network, the refresh started by the pull fails before any list has
        // loaded.
        shadowOf((ConnectivityManager) controller.get().getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        MainActivity main = controller.setup().get();
        XListView list = main.findViewById(android.R.id.list);
        pull(list);
        // The header content being GONE shows that the pull's refresh spinner was stopped even
        // though nothing loaded.
        assertEquals(View.GONE, list.findViewById(R.id.xlistview_header_content).getVisibility());
    }

    /**
     * Fakes a pull-down gesture through the list's own touch handling: press at y 10, drag to y
     * 200 after 50 ms, then release there at 100 ms. The drag is 190 pixels downward, starting
     * with the list at its top.
     */
    private static void pull(XListView list) {
        list.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 100, 10, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(0, 50, MotionEvent.ACTION_MOVE, 100, 200, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(0, 100, MotionEvent.ACTION_UP, 100, 200, 0));
    }

    @Test
    public void newUserFollowsMajorByDrillDownThatThenShowsOnDeadlineTab() {
        // The new account is registered straight on the server. The login on the next line then
        // makes later calls and screens act as that user.
        call(HttpUrl.LOGIN_MBREGISTER, "account", "new@example.com", "mode", "0", "password", TestSupport.PASSWORD,
                "nick_name", "新同学");
        TestSupport.login("new@example.com", TestSupport.PASSWORD);
        ActivityController<MainActivity> mainController = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = mainController.get();
        // A new user has no follows, so the deadline tab shows its no-data view.
        waitFor(() -> main.findViewById(R.id.no_data).getVisibility() == View.VISIBLE);
        shadowOf(main).clickMenuItem(R.id.add_item);
        // The Intent from the add menu item is passed on, so the follow screen starts as the app
        // started it.
        Activity follow = Robolectric.buildActivity(FollowActivity.class, shadowOf(main).getNextStartedActivity())
                .setup().get();
        // Each pick drills one level down. The action bar title shows the level now listed.
        pick(follow, "美国");
        assertEquals(text(R.string.universitys), follow.getActionBar().getTitle());
        pick(follow, "东岸理工大学");
        assertEquals(text(R.string.departments), follow.getActionBar().getTitle());
        // Back steps up one level to the university list, so the same university is picked again
        // to reach its departments.
        follow.onBackPressed();
        pick(follow, "东岸理工大学");
        pick(follow, "商学院");
        // The department's majors load asynchronously, so the row is awaited before its add icon
        // is tapped.
        waitFor(() -> rowOf(follow, "商业分析硕士") != null);
        rowOf(follow, "商业分析硕士").findViewById(R.id.add_view).performClick();
        waitFor(() -> text(R.string.success_follow).equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(followedOnServer().contains(2));
        // Following raised the major's follower count on the server to 55.
        assertEquals(55, majorOnServer(2).getFollowers());
        ImageView mba = rowOf(follow, "工商管理硕士(MBA)").findViewById(R.id.add_view);
        mba.performClick();
        // The icon switching to this drawable is the signal that the follow reply was handled,
        // before the server is checked.
        waitFor(() -> shadowOf(mba.getDrawable()).getCreatedFromResId() == R.drawable.xin_zhuanye_shoucangzhuangtai);
        assertTrue(followedOnServer().contains(3));
        // A second tap on the same icon unfollows. After one follow and one unfollow, the server's
        // follower count for major 3 is 71 again.
        mba.performClick();
        waitFor(() -> text(R.string.success_unfollow).equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(followedOnServer().contains(3));
        assertEquals(71, majorOnServer(3).getFollowers());

        follow.finish();
        // Pausing and resuming the main screen makes it show the follow added on the other screen.
        mainController.pause().resume();
        waitFor(() -> row(main, "商业分析硕士") != null);
        assertEquals("商学院", row(main, "商业分析硕士").departmentView.getText().toString());
        // The adapter count also includes the list's header and footer views, hence the 2
        // subtracted here, as in the 23 + 2 count of the similar-majors test.
        assertEquals(1, main.<ListView>findViewById(android.R.id.list).getAdapter().getCount() - 2);
    }

    @Test
    public void majorPageShowsDetailsSimilarMajorsAndFollowMenu() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        waitFor(() -> row(main, "电子工程硕士") != null);
        row(main, "电子工程硕士").findViewById(R.id.item_content).performClick();
        MajorActivity page = Robolectric.buildActivity(MajorActivity.class, shadowOf(main).getNextStartedActivity())
                .setup().get();
        // The curriculum row appearing shows that the detail list has loaded.
        waitFor(() -> rowOf(page, text(R.string.curriculum)) != null);
        List<String> shown = TestSupport.texts(page);
        assertTrue(shown.containsAll(List.of(text(R.string.toefl_require), "90.0", text(R.string.gre_require), "315.0",
                text(R.string.gpa_require), "3.2", "信号处理、集成电路、通信系统", "每年约45000美元")));
        // Requirements this major does not have, GMAT and aims, get no row at all.
        assertFalse(shown.contains(text(R.string.gmat_require)));
        assertFalse(shown.contains(text(R.string.aims)));
        // The page header is the same deadline row view as on the main list. It is the first child
        // of the major layout, and its followers text follows the server count.
        DeadlineItemView header = (DeadlineItemView) ((ViewGroup) page.findViewById(R.id.major_layout)).getChildAt(0);
        assertEquals("39", header.followersView.getText().toString());

        // The recommend tab is found by R.string.recommend used as a view id. Opening it lists
        // similar majors, which leave out the major being shown.
        page.findViewById(R.string.recommend).performClick();
        waitFor(() -> row(page, "机械工程硕士") != null && row(page, "通信工程硕士") != null);
        assertNull(row(page, "电子工程硕士"));

        // The follow menu item toggles. The major starts followed, so the first click unfollows
        // and updates the server count, the header and the local database together.
        shadowOf(page).clickMenuItem(R.id.follow_item);
        waitFor(() -> text(R.string.success_unfollow).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(38, majorOnServer(4).getFollowers());
        assertEquals("38", header.followersView.getText().toString());
        assertFalse(new MajorsDao(page).hasMajor(4));
        shadowOf(page).clickMenuItem(R.id.follow_item);
        waitFor(() -> text(R.string.success_follow).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(39, majorOnServer(4).getFollowers());
        assertTrue(new MajorsDao(page).hasMajor(4));
    }

    @Test
    public void majorPageAfterRecreationSwitchesTabsAndOpensTheLinkFromItsRowOnly() {
        // The major is passed whole as a serialized extra, taken from the server's reply for major
        // 1.
        Intent open = new Intent(RuntimeEnvironment.getApplication(), MajorActivity.class)
                .putExtra(MajorActivity.MAJORENTRY_SER_KEY, majorOnServer(1));
        // recreate() comes before visible(), so the detail list and tabs below are the ones
        // rebuilt after recreation.
        MajorActivity page = Robolectric.buildActivity(MajorActivity.class, open).create().start().resume().recreate().visible().get();
        waitFor(() -> rowOf(page, text(R.string.link)) != null);
        ListView list = page.findViewById(R.id.detail_list);
        // The link row is the last row of the detail list.
        View linkRow = list.getAdapter().getView(list.getCount() - 1, null, list);
        // The link row's view is passed back as the convert view for position 0. Clicking it must
        // not open the link, so the click follows the row's position, not the recycled view.
        list.getAdapter().getView(0, linkRow, list).performClick(); // the link row's view reused for another row
        assertNull(shadowOf(page).getNextStartedActivity());
        page.findViewById(R.string.recommend).performClick();
        waitFor(() -> true);
        // Fragments are tagged with their tab's text. Switching tabs hides the detail fragment and
        // shows the recommend one.
        assertTrue(page.getFragmentManager().findFragmentByTag(text(R.string.detail)).isHidden());
        assertTrue(page.getFragmentManager().findFragmentByTag(text(R.string.recommend)).isVisible());
    }

    @Test
    public void searchByCountryAndKeywordListsMatchesPageByPage() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(main).clickMenuItem(R.id.search_item);
        ActivityController<MajorSearchActivity> form = Robolectric.buildActivity(MajorSearchActivity.class,
                shadowOf(main).getNextStartedActivity()).setup();
        MajorSearchActivity search = form.get();
        // A university is chosen only within a country. With no country set, the tap shows an
        // error toast and starts nothing.
        search.findViewById(R.id.university).performClick();
        assertEquals(text(R.string.error_country_not_select), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(search).getNextStartedActivity());
        choose(form, R.id.country, "加拿大");
        search.findViewById(R.id.keyword).performClick();
        Activity input = Robolectric.buildActivity(SearchInputActivity.class, shadowOf(search).getNextStartedActivity())
                .setup().get();
        TestSupport.type(input, R.id.input_view, "硕士");
        input.findViewById(R.id.confirm_btn).performClick();
        // Confirming finishes the input screen. The form shows the keyword after its resume on the
        // next line.
        assertTrue(input.isFinishing());
        form.pause().resume();
        assertTrue(TestSupport.texts(search).contains("硕士"));

        search.findViewById(R.id.search_btn).performClick();
        SearchResultActivity result = Robolectric.buildActivity(SearchResultActivity.class,
                shadowOf(search).getNextStartedActivity()).setup().get();
        // The first page holds exactly STEP majors. The footer click below asks for the next page.
        waitFor(() -> result.majorList.size() == SearchResultActivity.STEP);
        View more = result.findViewById(R.id.xlistview_footer_content);
        more.performClick();
        waitFor(() -> result.majorList.size() > SearchResultActivity.STEP);
        // All 22 matches come from the one university listed, and each name contains the keyword.
        assertEquals(22, result.majorList.size());
        for (Major m : result.majorList) {
            assertEquals("枫林学府", m.getUniversity_name());
            assertTrue(m.getMajor_name().contains("硕士"));
        }
        // With every match loaded, another footer click gets an empty page. This shows the no-data
        // toast and sets the footer hint to the same text.
        more.performClick();
        waitFor(() -> text(R.string.error_no_data).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(text(R.string.error_no_data),
                ((TextView) result.findViewById(R.id.xlistview_footer_hint_textview)).getText().toString());
    }

    @Test
    public void searchNarrowsByUniversityDepartmentAndSubjectAndNewCountryClearsThem() {
        ActivityController<MajorSearchActivity> form = Robolectric.buildActivity(MajorSearchActivity.class).setup();
        MajorSearchActivity search = form.get();
        choose(form, R.id.country, "美国");
        choose(form, R.id.university, "东岸理工大学");
        choose(form, R.id.department, "商学院");
        choose(form, R.id.subject, "商科管理");
        search.findViewById(R.id.search_btn).performClick();
        SearchResultActivity result = Robolectric.buildActivity(SearchResultActivity.class,
                shadowOf(search).getNextStartedActivity()).setup().get();
        waitFor(() -> row(result, "商业分析硕士") != null);
        // University, department and subject together narrow the result to the two majors checked
        // here.
        assertEquals(2, result.majorList.size());
        assertTrue(row(result, "工商管理硕士(MBA)") != null);

        // Choosing a new country resets the university to "all" and the department id to "0", but
        // keeps the subject. The check reads the static selectInfo shared by the search screens.
        choose(form, R.id.country, "英国");
        assertEquals(MajorSearchActivity.selectInfo.university_name, text(R.string.all));
        assertEquals("0", MajorSearchActivity.selectInfo.department_id);
        assertEquals("商科管理", MajorSearchActivity.selectInfo.subject_name);
    }

    @Test
    public void similarMajorsLoadPageByPageUntilNoMore() {
        Intent open = new Intent().putExtra(MajorActivity.MAJORENTRY_SER_KEY, majorOnServer(17));
        MajorActivity page = Robolectric.buildActivity(MajorActivity.class, open).setup().get();
        page.findViewById(R.string.recommend).performClick();
        waitFor(() -> row(page, "物理学硕士") != null);
        XListView list = page.findViewById(android.R.id.list);
        View more = list.findViewById(R.id.xlistview_footer_content);
        // Each footer click loads the next page. The count of 23 plus 2 covers the rows with the
        // list's header and footer views.
        more.performClick();
        waitFor(() -> list.getAdapter().getCount() == 23 + 2);
        more.performClick();
        waitFor(() -> text(R.string.error_no_data).equals(ShadowToast.getTextOfLatestToast()));
        // Clicking again after the no-data reply leaves the footer hint showing the no-data text.
        more.performClick();
        assertEquals(text(R.string.error_no_data),
                ((TextView) list.findViewById(R.id.xlistview_footer_hint_textview)).getText().toString());
    }

    @Test
    public void recommendationKeepsMajorsWhoseMinimumScoresAreMet() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(main).clickMenuItem(R.id.recommend_item);
        Activity condition = Robolectric.buildActivity(RecommendConditionActivity.class,
                shadowOf(main).getNextStartedActivity()).setup().get();
        // As on the search form, choosing universities before a country only shows the error
        // toast.
        condition.findViewById(R.id.university).performClick();
        assertEquals(text(R.string.error_country_not_select), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(condition).getNextStartedActivity());

        condition.findViewById(R.id.country).performClick();
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && ShadowAlertDialog.getLatestAlertDialog().getListView() != null);
        // The country is picked from a dialog list. Item 0 puts 美国 into the form.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        assertTrue(TestSupport.texts(condition).contains("美国"));

        condition.findViewById(R.id.university).performClick();
        // The university picker is started for a result, and openForResult checks that it is the
        // multi-select screen.
        Activity universities = openForResult(condition, MultiUniversitySelectActivity.class);
        pick(universities, "东岸理工大学");
        pick(universities, "湖滨大学");
        // Saving finishes the picker with its result. The form then shows the count of chosen
        // universities through a formatted string, here 2.
        shadowOf(universities).clickMenuItem(R.id.save_item);
        returnResult(condition, universities);
        assertTrue(TestSupport.texts(condition).contains(RuntimeEnvironment.getApplication()
                .getString(R.string.intent_university_num, 2)));

        condition.findViewById(R.id.toefl).performClick();
        Activity toefl = openForResult(condition, InputActivity.class);
        TestSupport.type(toefl, R.id.input_view, "130");
        toefl.findViewById(R.id.confirm_btn).performClick();
        // A TOEFL score of 130 is rejected with a format error, and the input screen stays open
        // for another try.
        assertEquals(text(R.string.error_format_toefl), ShadowToast.getTextOfLatestToast());
        assertFalse(toefl.isFinishing());
        TestSupport.type(toefl, R.id.input_view, "95");
        toefl.findViewById(R.id.confirm_btn).performClick();
        returnResult(condition, toefl);
        assertTrue(TestSupport.texts(condition).contains("95"));

        condition.findViewById(R.id.start_btn).performClick();
        Activity recommend = Robolectric.buildActivity(RecommendActivity.class,
                shadowOf(condition).getNextStartedActivity()).setup().get();
        // Majors whose minimum scores the given TOEFL score of 95 meets are listed. The four below
        // are left out.
        waitFor(() -> row(recommend, "电子工程硕士") != null);
        assertTrue(row(recommend, "机械工程硕士") != null && row(recommend, "统计学硕士") != null);
        for (String over : new String[] {"计算机科学硕士", "商业分析硕士", "工商管理硕士(MBA)", "数据科学硕士"}) {
            assertNull(over, row(recommend, over));
        }
    }

    // ---- helpers ----

    /** Opens a search row's select screen, picks the value and comes back to the form. */
    private static void choose(ActivityController<MajorSearchActivity> form, int rowId, String value) {
        form.get().findViewById(rowId).performClick();
        // The select screen is built from the Intent the form recorded for the tapped row.
        Activity select = Robolectric.buildActivity(SearchSelectActivity.class,
                shadowOf(form.get()).getNextStartedActivity()).setup().get();
        pick(select, value);
        assertTrue(select.isFinishing());
        // The select screen only finishes. Pausing and resuming the form makes it show the chosen
        // value before the text check.
        form.pause().resume();
        assertTrue(TestSupport.texts(form.get()).contains(value));
    }

    private static Activity openForResult(Activity caller, Class<? extends Activity> type) {
        // It peeks rather than takes, so the recorded start stays for returnResult to consume
        // later. It also checks that the expected screen is the one started.
        Intent intent = shadowOf(caller).peekNextStartedActivityForResult().intent;
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** Hands the finished screen's result back to its caller, as the system does. */
    private static void returnResult(Activity caller, Activity finished) {
        assertTrue(finished.isFinishing());
        // This takes the recorded start-for-result, so it can be delivered only once, with the
        // finished screen's result code and data.
        Intent started = shadowOf(caller).getNextStartedActivityForResult().intent;
        shadowOf(caller).receiveResult(started, shadowOf(finished).getResultCode(), shadowOf(finished).getResultIntent());
    }

    /** Calls the stand-in as the logged-in user; the majors of the reply. */
    private static List<Major> call(String url, String... keyValues) {
        HashMap<String, String> values = new HashMap<String, String>();
        // keyValues holds keys and values in turn. An odd count makes the last keyValues[i + 1]
        // throw ArrayIndexOutOfBoundsException.
        for (int i = 0; i < keyValues.length; i += 2) {
            values.put(keyValues[i], keyValues[i + 1]);
        }
        // The anonymous TypeToken subclass keeps the generic type BaseBean<Major>, so Gson fills
        // data with Major objects and not maps.
        BaseBean<Major> bean = new Gson().fromJson(HttpUtils.post4String(url, values, true),
                new TypeToken<BaseBean<Major>>() {
                }.getType());
        return bean.getData();
    }

    private static Major majorOnServer(int id) {
        // The major id is appended to the view URL. get(0) throws if the reply holds no major.
        return call(HttpUrl.MAJOR_VIEW + id).get(0);
    }

    /**
     * Collects the major ids that the logged-in user follows, in the order the server lists them.
     */
    private static List<Integer> followedOnServer() {
        List<Integer> ids = new ArrayList<Integer>();
        for (Major m : call(HttpUrl.FOLLOW_VIEWMAJOR)) {
            ids.add(m.getMajor_id());
        }
        return ids;
    }

    /** The list row showing this text in a list of the activity, once loaded. */
    private static View rowOf(Activity activity, String label) {
        List<View> found = new ArrayList<View>();
        // The search starts at the decor view and covers everything shown in the window, lists
        // included.
        findText(activity.getWindow().getDecorView(), label, found);
        for (View v : found) {
            // It climbs from the matching text until its parent is a ListView and returns that
            // direct child, which is the row. The climb stops at the top, where the parent is no
            // longer a View. A match outside any list is skipped.
            for (View p = v; p.getParent() instanceof View; p = (View) p.getParent()) {
                if (p.getParent() instanceof ListView) {
                    return p;
                }
            }
        }
        return null;
    }

    private static void findText(View view, String label, List<View> out) {
        // Views not VISIBLE, GONE or INVISIBLE, are skipped with their whole subtree. Text on a
        // hidden tab or an unshown row is never found.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // Only exact matches count, so a label that is part of a longer text is not found.
        if (view instanceof TextView && label.equals(((TextView) view).getText().toString())) {
            out.add(view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                findText(((ViewGroup) view).getChildAt(i), label, out);
            }
        }
    }

    /** Waits for the row and taps it as a list item. */
    private static void pick(Activity activity, String label) {
        waitFor(() -> rowOf(activity, label) != null);
        View row = rowOf(activity, label);
        ListView list = (ListView) row.getParent();
        // The position comes from the list itself, so it already counts any header views.
        // performItemClick then reaches the item click listener as a real tap would.
        int position = list.getPositionForView(row);
        list.performItemClick(row, position, list.getItemIdAtPosition(position));
        waitFor(() -> true);
    }

    @Test
    public void majorWithoutDeadlineShowsNa() {
        // The row is built straight from a Major parsed by Gson with only a name and a university.
        // With no deadline set, it shows NA in place of a count.
        DeadlineItemView row = new DeadlineItemView(RuntimeEnvironment.getApplication(), false, false);
        row.setValues(new Gson().fromJson("{\"major_name\":\"法学硕士\",\"university_name\":\"湖滨大学\"}", Major.class));
        assertEquals("NA", ((TextView) row.findViewById(R.id.deadline)).getText().toString());
    }

    private static String text(int id) {
        // Strings are read from the app's resources, so the assertions follow the text the app
        // shows under the test configuration.
        return RuntimeEnvironment.getApplication().getString(id);
    }

    /** Whole days from now to the deadline's midnight, as the badge counts them. */
    private static long daysTo(LocalDate deadline) {
        // Duration.toDays drops partial days. At 10:00, a deadline five days ahead is 4 days and
        // 14 hours away, so this gives 4.
        return Duration.between(LocalDateTime.now(), deadline.atStartOfDay()).toDays();
    }

    private static void assertBadge(DeadlineItemView row, String label, int background) {
        assertEquals(label, row.countDownBtn.getText().toString());
        // The shadow keeps the resource id the drawable was created from, so the badge background
        // is checked by resource and not by pixels.
        assertEquals(background, shadowOf(row.countDownBtn.getBackground()).getCreatedFromResId());
    }

    /** The shown list row of the major with this name, or null. */
    private static DeadlineItemView row(Activity activity, String name) {
        View row = rowOf(activity, name);
        // Rows of other kinds that show the same text give null here, as does text that is not
        // shown.
        return row instanceof DeadlineItemView ? (DeadlineItemView) row : null;
    }
}
