/*
 * Robolectric tests of MainActivity's university, article and me tabs against the local backend,
 * each starting from a reset server and a fresh login. They cover university search and a
 * university page's share action, article paging, refreshing and opening an article, and the me
 * tab's user details and the screens it opens. openTab builds MainActivity and clicks the view
 * whose id equals the tab title's string id. titles then reads each data row's R.id.title text
 * through the adapter, without the header and footer rows, so assertions check list contents
 * whether or not the rows are on screen.
 */
package cn.velrorix.majorbox;

import static cn.velrorix.majorbox.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.app.ListFragment;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import cn.velrorix.majorbox.Bean.University;
import cn.velrorix.majorbox.article.info.ArticleActivity;
import cn.velrorix.majorbox.university.info.UniversityActivity;
import cn.velrorix.majorbox.user.application.ApplicationActivity;
import cn.velrorix.majorbox.user.profile.ProfileActivity;
import cn.velrorix.majorbox.user.settings.SettingActivity;
import cn.velrorix.majorbox.views.XListView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Universities tab, articles tab, me tab. */
@RunWith(RobolectricTestRunner.class)
public class TabsTest {

    @Before
    public void setUp() {
        TestSupport.server().reset();
        // Every test here needs a stored login, so it is done once per test, after the server
        // reset.
        TestSupport.login(TestSupport.EMAIL, TestSupport.PASSWORD);
    }

    private static String text(int id) {
        return RuntimeEnvironment.getApplication().getString(id);
    }

    /** Opens the main screen on the given tab (the tab's view id is its title's string id). */
    private static MainActivity openTab(int tabTitle) {
        // setup() runs create through resume; the click and one idle let the chosen tab show and
        // start its first request.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(tabTitle).performClick();
        waitFor(() -> true);
        return main;
    }

    /** The data rows' first texts (titles) of a list, without XListView's header and footer. */
    private static List<String> titles(ListView list) {
        ListAdapter adapter = list.getAdapter();
        List<String> out = new ArrayList<String>();
        // Adapter positions put header rows before the data and footer rows after it, and the loop
        // covers only the data. For example, with one header, ten articles and one footer the
        // count is 12 and i runs from 1 to 10. Each row view is built with a null convertView, so
        // no layout is needed.
        for (int i = list.getHeaderViewsCount(); i < adapter.getCount() - list.getFooterViewsCount(); i++) {
            out.add(((TextView) adapter.getView(i, null, list).findViewById(R.id.title)).getText().toString());
        }
        return out;
    }

    private static void search(EditText box, String keyword) {
        box.setText(keyword);
        // Sending IME_ACTION_DONE after setting the text acts as the keyboard's done key would.
        box.onEditorAction(EditorInfo.IME_ACTION_DONE);
    }

    @Test
    public void universitiesTabSearchesAndSharesAUniversityPage() {
        MainActivity main = openTab(R.string.nav_university_search);
        ListView list = main.findViewById(R.id.university_search_list);
        waitFor(() -> list.getAdapter().getCount() > 0);
        List<String> popular = titles(list);
        assertEquals(4, popular.size());
        assertTrue(popular.containsAll(Arrays.asList("东岸理工大学", "湖滨大学", "北桥大学", "海湾大学")));

        EditText box = main.findViewById(R.id.search);
        search(box, "海");
        // The wait is for the titles to change, not for a count, because a result could have as
        // many rows as the popular list.
        waitFor(() -> !titles(list).equals(popular));
        assertEquals("[西海岸大学, 海湾大学]", titles(list).toString());
        search(box, "不存在的大学");
        // A keyword with no match leaves an empty adapter and should make the no_data view next to
        // the list visible.
        waitFor(() -> list.getAdapter().getCount() == 0);
        assertEquals(View.VISIBLE, ((View) list.getParent()).findViewById(R.id.no_data).getVisibility());
        // A blank keyword should bring back the popular list, with the same titles in the same
        // order.
        search(box, "  ");
        waitFor(() -> list.getAdapter().getCount() > 0);
        assertEquals(popular, titles(list));

        // Position 0 is the first university; the click should start UniversityActivity with that
        // row's link as an extra.
        list.performItemClick(null, 0, 0);
        Intent open = shadowOf(main).getNextStartedActivity();
        University first = (University) list.getAdapter().getItem(0);
        assertEquals(first.getUniversity_link(), open.getStringExtra(UniversityActivity.UNIVERSITY_LINK));
        UniversityActivity page = Robolectric.buildActivity(UniversityActivity.class, open).setup().get();
        WebView web = page.findViewById(R.id.web_view);
        assertEquals(first.getUniversity_link(), shadowOf(web).getLastLoadedUrl());
        shadowOf(page).clickMenuItem(R.id.share_item); // before the page has loaded: the link alone
        assertEquals(first.getUniversity_link(), ((Intent) shadowOf(page).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT));
        // Calling onPageFinished by hand marks the page as loaded, so the next share should carry
        // the page title as well.
        shadowOf(web).getWebViewClient().onPageFinished(web, first.getUniversity_link());

        shadowOf(page).clickMenuItem(R.id.share_item);
        Intent chooser = shadowOf(page).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertNotNull(web.getTitle());
        assertEquals(web.getTitle(), send.getStringExtra(Intent.EXTRA_SUBJECT));
        // After loading, the subject is the page title and the text is the title, a newline, then
        // the link.
        assertEquals(web.getTitle() + "\n" + first.getUniversity_link(), send.getStringExtra(Intent.EXTRA_TEXT));
    }

    /** A finger pulling the list down from its top. */
    private static void pullDown(View list) {
        // All three events share one down time; the move goes from y 10 to y 300, which the test
        // takes as a pull far enough to start a refresh.
        long t = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 50, 10, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_MOVE, 50, 300, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 200, MotionEvent.ACTION_UP, 50, 300, 0));
    }

    private static ListView articleList(MainActivity main) {
        // The article fragment is found by a tag equal to the tab title's text.
        return ((ListFragment) main.getFragmentManager().findFragmentByTag(text(R.string.nav_article))).getListView();
    }

    /** Article titles by id, newest first, as the stand-in pages them. */
    private static List<String> articles(int from, int to) {
        List<String> out = new ArrayList<String>();
        // Counts down so titles come newest first, and ids start at 1, hence id - 1; articles(17,
        // 8) gives the ten titles with ids 17 to 8.
        for (int id = from; id >= to; id--) {
            out.add(ARTICLES[id - 1]);
        }
        return out;
    }

    private static final String[] ARTICLES = {"留学申请时间线", "如何准备托福考试", "GRE备考时间规划", "个人陈述写作要点",
            "推荐信怎么要", "英国硕士申请指南", "澳洲留学费用一览", "美国研究生奖学金申请", "雅思口语提分技巧", "选校定位的三个原则",
            "GPA不高怎么办", "实习经历如何写进简历", "签证面试常见问题", "出国前的行李清单", "海外租房注意事项", "转专业申请的可行性",
            "面试邀请后如何准备"};

    @Test
    public void articlesTabPagesRefreshesAndOpensAnArticle() {
        MainActivity main = openTab(R.string.nav_article);
        XListView list = (XListView) articleList(main);
        waitFor(() -> titles(list).size() > 0);
        // The first page holds the ten newest articles, ids 17 to 8.
        assertEquals(articles(17, 8), titles(list));

        View footer = list.findViewById(R.id.xlistview_footer_content);
        TextView hint = list.findViewById(R.id.xlistview_footer_hint_textview);
        // A footer click loads the next page, ids 7 to 1, after the first, for 17 rows in all.
        footer.performClick();
        waitFor(() -> titles(list).size() > 10);
        assertEquals(articles(17, 1), titles(list));
        footer.performClick();
        // A third load finds nothing more, and both the footer hint and a toast show
        // error_no_data.
        waitFor(() -> text(R.string.error_no_data).equals(hint.getText().toString()));
        assertEquals(text(R.string.error_no_data), ShadowToast.getTextOfLatestToast());
        // Another click after the end must neither add nor repeat rows, so the count stays 17.
        footer.performClick();
        waitFor(() -> true);
        assertEquals(17, titles(list).size());

        TextView time = list.findViewById(R.id.xlistview_header_time);
        // The refresh should fill in the header time, reload only the first page (ids 17 to 8),
        // and set the footer hint back to load_more.
        pullDown(list);
        waitFor(() -> time.getText().length() > 0);
        assertEquals(articles(17, 8), titles(list));
        assertEquals(text(R.string.load_more), hint.getText().toString());

        // Position 0 is the header row, so position 1 is article 17 and position 2 is article 16,
        // whose title is ARTICLES[15].
        list.performItemClick(null, 2, 0);
        Activity article = Robolectric.buildActivity(ArticleActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        List<String> shown = TestSupport.texts(article);
        assertTrue(shown.toString(), shown.contains(ARTICLES[15]) && shown.contains("跨专业申请需要补充哪些背景。"));
        assertEquals("https://www.example.com/articles/16", shadowOf((WebView) article.findViewById(R.id.web_view)).getLastLoadedUrl());
    }

    @Test
    public void failedLoadMoreKeepsThePagingOffset() {
        MainActivity main = openTab(R.string.nav_article);
        ListView list = articleList(main);
        waitFor(() -> titles(list).size() > 0);
        ConnectivityManager cm = (ConnectivityManager) main.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = cm.getActiveNetworkInfo();
        // With no active network the load-more attempt should fail with the error_fail_connection
        // toast and leave the ten rows as they were.
        shadowOf(cm).setActiveNetworkInfo(null);
        View footer = list.findViewById(R.id.xlistview_footer_content);
        footer.performClick();
        waitFor(() -> true);
        assertEquals(text(R.string.error_fail_connection), ShadowToast.getTextOfLatestToast());
        assertEquals(10, titles(list).size());
        shadowOf(cm).setActiveNetworkInfo(network);
        // Once the network is back, the next click must fetch ids 7 to 1, which shows the failed
        // attempt did not move the paging offset.
        footer.performClick();
        waitFor(() -> titles(list).size() > 10);
        assertEquals(articles(17, 1), titles(list));
    }

    @Test
    public void meTabShowsTheStoredUserAndOpensProfileApplicationAndSettings() {
        MainActivity main = openTab(R.string.me);
        View me = main.getFragmentManager().findFragmentByTag(text(R.string.me)).getView();
        // The nick name and the sex icon should come from the stored login user.
        assertEquals("测试用户", ((TextView) me.findViewById(R.id.nick_name)).getText().toString());
        assertEquals(R.drawable.nan, shadowOf(((ImageView) me.findViewById(R.id.sex)).getDrawable()).getCreatedFromResId());

        ImageView photo = me.findViewById(R.id.photo);
        // Waits until the photo's drawable exists and is no longer icon_jiazai_xinxizixun, which
        // shows the photo load has finished.
        waitFor(() -> photo.getDrawable() != null && shadowOf(photo.getDrawable()).getCreatedFromResId() != R.drawable.icon_jiazai_xinxizixun);
        // The profile row, the transcript row and the settings menu item should each start their
        // own activity.
        me.findViewById(R.id.profile).performClick();
        assertEquals(ProfileActivity.class, TestSupport.classOf(shadowOf(main).getNextStartedActivity()));
        me.findViewById(R.id.transcript).performClick();
        assertEquals(ApplicationActivity.class, TestSupport.classOf(shadowOf(main).getNextStartedActivity()));
        shadowOf(main).clickMenuItem(R.id.setting_item);
        assertEquals(SettingActivity.class, TestSupport.classOf(shadowOf(main).getNextStartedActivity()));
    }
}
