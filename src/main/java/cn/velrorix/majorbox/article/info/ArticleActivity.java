package cn.velrorix.majorbox.article.info;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;

import cn.velrorix.majorbox.Bean.Article;
import cn.velrorix.majorbox.R;
import cn.velrorix.majorbox.base.BaseActivity;
import cn.velrorix.majorbox.network.http.HttpUrl;
import cn.velrorix.majorbox.utilities.Utility;

import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * Shows the article that ArticleFragment put into the intent: title, picture and summary, and the
 * article's page below them when it has a link.
 */
public class ArticleActivity extends BaseActivity {
	public static final String ARTICLE_KEY = "cn.velrorix.majorbox.article.info";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_article);
		setActionBarTitle(R.string.nav_article);

		Article article = (Article) getIntent().getSerializableExtra(ARTICLE_KEY);
		((TextView) findViewById(R.id.title)).setText(article.getArticle_title());
		((TextView) findViewById(R.id.desc)).setText(article.getArticle_desc());
		ImageLoader.getInstance().displayImage(HttpUrl.ARTICLE_LOGO + article.getThumb(),
				(ImageView) findViewById(R.id.thumb), Utility.displayOptions);

		WebView webView = (WebView) findViewById(R.id.web_view);
		if (TextUtils.isEmpty(article.getLink())) {
			webView.setVisibility(View.GONE);
		} else {
			// Links open inside this view rather than in a browser.
			webView.setWebViewClient(new WebViewClient());
			webView.loadUrl(article.getLink());
		}
	}
}
