/*
 * Shows a paged list of articles fetched from the server in a pull-to-refresh list, each row with
 * a title, a description and a thumbnail loaded by ImageLoader. The fragment owns mArticleList and
 * hands that same list to its adapter, so changes made in the request callback show after
 * notifyDataSetChanged. All loading goes through loadMore: onResume starts it on an empty list, a
 * pull down restarts from offset 0, and a pull up asks for the next STEP rows. Tapping a row opens
 * ArticleActivity with that Article.
 */
package cn.velrorix.majorbox.article.list;

import android.app.ListFragment;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import cn.velrorix.majorbox.Bean.Article;
import cn.velrorix.majorbox.network.http.HttpUrl;
import cn.velrorix.majorbox.MainActivity;
import cn.velrorix.majorbox.R;
import cn.velrorix.majorbox.article.info.ArticleActivity;
import cn.velrorix.majorbox.network.http.HttpAsyncTask;
import cn.velrorix.majorbox.utilities.Utility;
import cn.velrorix.majorbox.views.XListView;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.lang.ref.WeakReference;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

public class ArticleFragment extends ListFragment implements
        View.OnClickListener, XListView.IXListViewListener {

    public static final String ARTICLE_TAG = "article";

    public LinearLayout footerView;
    private XListView listView;

    private TextView noDataView;
    private TextView actionTitle;

    public static final String ARTICLE_TITLE_TAG = "article_title";
    public static final String ARTICLE_ID_TAG = "article_id";
    public static final String ARTICLE_LINK_TAG = "link";
    public static final String ARTICLE_DESC_TAG = "article_desc";
    public static final String ARTICLE_THUMB_TAG = "thumb";

    protected WeakReference<View> mRootView;

    private Context context;
    private ArrayList<Article> mArticleList = new ArrayList<Article>();
    private ArticleAdapter mArticleAdapter;

    /**
     * Offset sent to the server as "index"; it grows by STEP after each page that returns rows, so
     * after two pages it is 20.
     */
    private int index = 0;
    private int cacheIndex = 0;
    /**
     * Holds the offset from before the request (a refresh resets index to 0). The error callbacks
     * copy it back into index.
     */
    private int temporaryIndex;
    /**
     * Page size sent as "step", and the amount index advances per non-empty page, whatever number
     * of rows that page held.
     */
    private static final int STEP = 10;
    /**
     * Modes for loadMore. onRefresh passes REFRESH, onLoadMore passes LOADMORE, and onResume passes
     * FIRSTLOAD.
     */
    private static final int REFRESH = 0;
    private static final int LOADMORE = 1;
    private static final int FIRSTLOAD = 2;

    private ImageLoader imageLoader;

    private boolean isFirstLoad = true;

    public static final String INFO_ID_KEY = "cn.velrorix.majorbox.article.infoid";

    private String infoId;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d("articleFragment", "on create");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Requires the fragment to be created with an arguments bundle, and the host activity must
        // be a MainActivity for the title cast below.
        infoId = getArguments().getString(INFO_ID_KEY);
        context = getActivity();
        View rootView = inflater.inflate(R.layout.fragment_article, container,
                false);
        ((MainActivity) context).setTitle(R.string.nav_article);

        noDataView = (TextView) rootView.findViewById(R.id.no_data);

        listView = (XListView) rootView.findViewById(android.R.id.list);
        listView.setPullLoadEnable(true);
        listView.setXListViewListener(this);

        // The adapter keeps a reference to mArticleList itself, so loadMore only has to change the
        // list and notify.
        mArticleAdapter = new ArticleAdapter(context, mArticleList);
        setListAdapter(mArticleAdapter);

        imageLoader = ImageLoader.getInstance();

        return rootView;
    }

    @Override
    public void onClick(View view) {

    }

    @Override
    public void onResume() {
        super.onResume();
        // Loads only when nothing is shown yet, so returning to a filled list keeps its rows and
        // offset; index is reset so the first page starts at 0.
        if (mArticleList.size() == 0) {
            index = 0;
            loadMore(FIRSTLOAD);
        }
    }

    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {
        super.onListItemClick(l, v, position, id);
        Intent intent = new Intent(context, ArticleActivity.class);
        // position is offset by one for the list header
        intent.putExtra("cn.velrorix.majorbox.article.info", mArticleList.get(position - 1));
        context.startActivity(intent);
    }

    /**
     * Adapter over the shared article list; getView reuses recycled rows through a ViewHolder
     * stored as the view's tag, so a reused row skips the findViewById lookups.
     */
    public class ArticleAdapter extends BaseAdapter {
        private Context context;
        private List<Article> mArticleList;

        public ArticleAdapter(Context context, List<Article> articleList) {
            this.context = context;
            this.mArticleList = articleList;
        }

        @Override
        public int getCount() {
            return mArticleList.size();
        }

        @Override
        public Object getItem(int i) {
            return null;
        }

        @Override
        public long getItemId(int i) {
            return 0;
        }

        class ViewHolder {
            TextView titleView;
            TextView descView;
            ImageView thumbView;
        }

        @Override
        public View getView(final int position, View convertView,
                            ViewGroup parent) {
            ViewHolder viewHolder;
            if (convertView == null) {
                viewHolder = new ViewHolder();
                convertView = (LinearLayout) LayoutInflater.from(context)
                        .inflate(R.layout.item_article, parent, false);
                viewHolder.titleView = (TextView) convertView
                        .findViewById(R.id.title);
                viewHolder.descView = (TextView) convertView
                        .findViewById(R.id.desc);
                viewHolder.thumbView = (ImageView) convertView
                        .findViewById(R.id.thumb);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }
            final Article article = mArticleList.get(position);
            viewHolder.titleView.setText(article.getArticle_title());
            viewHolder.descView.setText(article.getArticle_desc());
            // The thumbnail address is the HttpUrl.ARTICLE_LOGO prefix with the article's thumb
            // value appended; ImageLoader fetches it asynchronously into the row.
            String thumbImageUrl = HttpUrl.ARTICLE_LOGO
                    + article.getThumb();
            imageLoader.displayImage(thumbImageUrl, viewHolder.thumbView,
                    Utility.displayOptions, Utility.animateFirstListener);

            return convertView;
        }
    }

    @Override
    public void onRefresh() {
        loadMore(REFRESH);
    }

    @Override
    public void onLoadMore() {
        loadMore(LOADMORE);
    }

    /**
     * Called from every callback, so whichever indicator was spinning, refresh header or load-more
     * footer, is stopped.
     */
    private void onLoadFinish() {
        listView.stopRefresh();
        listView.stopLoadMore();
    }

    /**
     * Fetches one page of STEP articles. For REFRESH with index 30: temporaryIndex becomes 30,
     * index becomes 0, and the request carries index=0 and step=10; on success the list is cleared
     * and refilled and index becomes 10, on failure index goes back to 30.
     */
    private void loadMore(final int mode) {
        // Local flag, separate from the field of the same name; only FIRSTLOAD passes true to
        // HttpAsyncTask.
        boolean isFirstLoad = (mode == FIRSTLOAD);
        // Saved before a refresh can zero index, so the error callbacks have the old offset to
        // restore.
        temporaryIndex = index;
        if (mode == REFRESH) {
            index = 0;
        }
        HashMap<String, String> values = new HashMap<String, String>();
        values.put("index", String.valueOf(index));
        values.put("step", String.valueOf(STEP));
        new HttpAsyncTask<Article>(context, Article.class,
                HttpUrl.ARTICLE_VIEWALL, values,
                isFirstLoad) {

            @Override
            public void onNetError() {
                super.onNetError();
                ArticleFragment.this.onLoadFinish();
                // For LOADMORE and FIRSTLOAD index was not changed, so this restore only undoes
                // the reset done by REFRESH.
                ArticleFragment.this.index = ArticleFragment.this.temporaryIndex;
            }

            @Override
            public void onFail(int errorCode) {
                ArticleFragment.this.onLoadFinish();
                ArticleFragment.this.index = ArticleFragment.this.temporaryIndex;
            }

            @Override
            public void onSuccess(ArrayList<Article> articles) {
                ArticleFragment.this.onLoadFinish();
                if (articles != null && articles.size() != 0) {
                    noDataView.setVisibility(View.GONE);
                    // A refresh replaces the list instead of appending, and stamps the header with
                    // the current time as HH:mm:ss.
                    if (mode == REFRESH) {
                        SimpleDateFormat df= new SimpleDateFormat("HH:mm:ss");
                        listView.setRefreshTime(df.format(new Date()));
                        mArticleList.clear();
                    }
                    mArticleList.addAll(articles);
                    mArticleAdapter.notifyDataSetChanged();
                    // Advances by STEP even when fewer rows arrived: 7 rows still move index from
                    // 10 to 20.
                    ArticleFragment.this.index += STEP;
                } else {
                    // An empty page on an empty list shows the no-data text; on a list that
                    // already has rows it keeps them, marks the list as having no more data and
                    // shows a toast.
                    if (mArticleList.size() == 0) {
                        noDataView.setVisibility(View.VISIBLE);
                    } else {
                        listView.setNoMoreData();
                        noDataView.setVisibility(View.GONE);
                        Utility.shortToast(R.string.error_no_data);
                    }
                }
            }
        }.execute();
    }
}
