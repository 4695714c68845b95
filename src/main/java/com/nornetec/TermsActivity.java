/*
 * Loads the terms page into a WebView with JavaScript on, using a client that hides the page and
 * shows a spinner while a page loads. The URL is the API proxy's base URL joined with the
 * service's terms path.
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

/**
 * Shows the server's terms page, the way AboutActivity shows its page.
 */
public class TermsActivity extends BaseActivity {

    @BindView(R.id.web_view)
    protected WebView mWebView;

    @BindView(R.id.progress_view)
    protected ProgressView mProgressView;

    // The spinner stands in for the page from each start until that page has finished.
    private WebViewClient mWebViewClient = new WebViewClient() {

        // INVISIBLE keeps the WebView's space in the layout while the spinner shows.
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
            // GONE takes the spinner out of the layout, unlike the INVISIBLE used for the WebView.
            mWebView.setVisibility(View.VISIBLE);
            mProgressView.hideLoading();
            mProgressView.setVisibility(View.GONE);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_terms);
        ButterKnife.bind(this);

        // Set before loadUrl so that the first page's start and finish reach the client; having a
        // client also keeps link navigation inside this WebView.
        mWebView.setWebViewClient(mWebViewClient);
        mWebView.getSettings().setJavaScriptEnabled(true);
        // The two parts are joined as they are, with nothing inserted between them.
        mWebView.loadUrl(ApiProxy.getBaseUrl() + ApiService.API_TERMS);
    }
}
