/*
 * Shows a page from the server in a WebView and hides it behind a progress view while it loads.
 * onCreate binds the views, turns off the action bar's home, up and title elements, attaches the
 * client and loads the base URL joined with the about path. The client's page start and finish
 * callbacks then switch which of the two views is visible.
 */
package com.nornetec;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.nornetec.composites.ProgressView;
import com.nornetec.data.net.api.ApiProxy;
import com.nornetec.data.net.api.ApiService;

public class AboutActivity extends BaseActivity {

    @BindView(R.id.web_view)
    protected WebView mWebView;

    @BindView(R.id.progress_view)
    protected ProgressView mProgressView;

    /**
     * Each callback changes both views together, so only one of them is visible at a time: the
     * progress view from page start until page finish, and the page after that.
     */
    private WebViewClient mWebViewClient = new WebViewClient() {

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
            mWebView.setVisibility(View.INVISIBLE);
            mProgressView.showLoading();
            mProgressView.setVisibility(View.VISIBLE);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            mWebView.setVisibility(View.VISIBLE);
            mProgressView.hideLoading();
            mProgressView.setVisibility(View.GONE);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_about);
        ButterKnife.bind(this);

        getSupportActionBar().setDisplayShowHomeEnabled(false);
        getSupportActionBar().setDisplayHomeAsUpEnabled(false);
        getSupportActionBar().setDisplayShowTitleEnabled(false);

        // The client is set before loadUrl so that the first page start is caught and the progress
        // view appears straight away.
        mWebView.setWebViewClient(mWebViewClient);
        mWebView.getSettings().setJavaScriptEnabled(true);
        mWebView.loadUrl(ApiProxy.getBaseUrl() + ApiService.API_ABOUT);
    }

}
