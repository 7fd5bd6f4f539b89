/*
 * Shows a university's web page inside a WebView, taking its address from the starting intent, and
 * lets the user share the page from the action bar. onCreate sets up the WebView and starts the
 * load. The WebViewClient keeps every followed link in the same view, shows a spinner only for the
 * very first page load and records that page's title. The share menu item later sends that title
 * together with the original link. The spinner dialog is created once, and guarded helpers show
 * and dismiss it so repeated calls do nothing extra.
 */
package cn.velrorix.majorbox.university.info;

import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import cn.velrorix.majorbox.R;
import cn.velrorix.majorbox.UMShare.UMShareContent;
import cn.velrorix.majorbox.UMShare.UMShareUtil;
import cn.velrorix.majorbox.base.BaseActivity;
import cn.velrorix.majorbox.utilities.Utility;

public class UniversityActivity extends BaseActivity {
    public static final String UNIVERSITY_ID_KEY = "cn.velrorix.majorbox.university.search.universityid";
    public static final String UNIVERSITY_LINK = "cn.velrorix.majorbox.university.search.link";

    private ProgressDialog progDialog;
    private WebView mWebView;
    /**
     * True until the first page load starts; later loads, such as followed links, run without the
     * spinner.
     */
    private boolean isFirstRequest = true;
    private String universityLink;
    private MenuItem shareItem;
    private String universityTitle;
    private String universityImgURL;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        createProgressDialog(this);
        // getExtras() must return a bundle, so this screen has to be started with extras;
        // UniversitySearchFragment puts the link under UNIVERSITY_LINK.
        universityLink = getIntent().getExtras().getString(UNIVERSITY_LINK);

        setContentView(R.layout.activity_university);
        mWebView = (WebView) findViewById(R.id.web_view);

        WebSettings webSettings = mWebView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setAllowContentAccess(true);
        webSettings.setSupportZoom(false);
        webSettings.setBuiltInZoomControls(false);
        webSettings.setUseWideViewPort(true);
        webSettings.setLoadWithOverviewMode(true);
        // Text renders at 80 percent of normal size, alongside the wide viewport and overview mode
        // that fit the page to the screen width.
        webSettings.setTextZoom(80);

        mWebView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Loading the URL here and returning true keeps navigation inside this WebView
                // instead of handing links to another app.
                view.loadUrl(url);
                return true;
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                if (isFirstRequest) {
                    showProgressDialog();
                    isFirstRequest = false;
                }
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // The share title is the title of the first page, the one whose link is shared.
                if (universityTitle == null) {
                    universityTitle = view.getTitle();
                }
                cancelProgressDialog();
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                // A load error dismisses the spinner so it cannot stay up, then a short toast
                // reports the failure.
                cancelProgressDialog();
                Utility.shortToast(R.string.error_fail_load_web_page);
            }
        });
        mWebView.loadUrl(universityLink);
    }

    @Override
    protected void onDestroy() {
        // The spinner's window and the page go with the screen.
        cancelProgressDialog();
        mWebView.destroy();
        super.onDestroy();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.activity_university_menu, menu);
        // Kept alongside the menu; sharing itself is matched by id in onOptionsItemSelected.
        shareItem = menu.findItem(R.id.share_item);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        switch (item.getItemId()) {
            case R.id.share_item:
                UMShareUtil umShareUtil = new UMShareUtil(this);
                UMShareContent shareContent = new UMShareContent();
                // Until the first page finishes, universityTitle is still null and so is the
                // shared title; the shared url is always the link from the intent, not any page
                // navigated to since.
                shareContent.title = universityTitle;
                shareContent.url = universityLink;
                shareContent.imageUrl = universityImgURL;
                umShareUtil.shareURL(shareContent);
                break;
            default:
                break;
        }
        // The share case also reaches the superclass, whose result is returned for every item.
        return super.onOptionsItemSelected(item);
    }

    // progress dialog
    private void createProgressDialog(Context mContext) {
        // Only the first call builds the dialog; setCancelable(true) lets the user dismiss the
        // spinner with back while the page keeps loading.
        if (progDialog == null) {
            progDialog = new ProgressDialog(mContext);
            progDialog.setIndeterminate(false);
            progDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            progDialog.setCancelable(true);
        }
    }

    public void showProgressDialog() {
        // Both helpers check for null and for the showing state, so calls from the page callbacks
        // and onDestroy never show the dialog twice or dismiss one that is hidden.
        if (progDialog != null && !progDialog.isShowing()) {
            progDialog.show();
        }
    }

    public void cancelProgressDialog() {
        if (progDialog != null && progDialog.isShowing()) {
            progDialog.dismiss();
        }
    }
}
