/*
 * Shows a news link's page in a WebView. The "url" extra is URL-encoded and appended to the head
 * service address, so the page is loaded through that service rather than directly. The progress
 * bar is reset at each page start, advanced by the chrome client and hidden when loading finishes.
 * Links tapped inside the page stay in the same WebView, and the back key steps through its
 * history before closing the screen.
 */
package com.ralvitor.bpal.news;

import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.ralvitor.bpal.BaseActivity;
import com.ralvitor.bpal.R;

/**
 * 
 * @Description: 网页容器
 */
public class RSSAct extends BaseActivity {

    private WebView webView;
    private ProgressBar progressBar;
    /**
     * The address actually loaded: head plus the encoded original link.
     */
    private String url = "";
    private String urlOrg = "";
    /**
     * Service prefix; the original link is passed as its strUrl query value.
     */
    private String head = "http://tools.extract-service.example/htmlExtract/getHtml?strUrl=";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.news_webview);

        findViewById(R.id.news_back_id).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                finish();
            }
        });

        urlOrg = getIntent().getStringExtra("url");
        url = head + Uri.encode(urlOrg);

        // With no link, only a toast is shown and webView stays null, which onKeyDown checks
        // before using it.
        if (TextUtils.isEmpty(urlOrg)) {
            Toast.makeText(this, "没找到链接", Toast.LENGTH_SHORT).show();
        } else {
            webView = (WebView) findViewById(R.id.news_webViewId);
            webView.setWebChromeClient(new WebChromeClient() {
                public void onProgressChanged(WebView view, int newProgress) {
                    super.onProgressChanged(view, newProgress);
                    progressBar.setProgress(newProgress);
                }
            });
            // Assigned before loadUrl, so it exists by the time any page or progress callback
            // fires.
            progressBar = (ProgressBar) findViewById(R.id.news_myProgressBar1);
            progressBar.setIndeterminate(false);

            webView.setWebViewClient(new WebViewClient() {

                @Override
                public boolean shouldOverrideUrlLoading(WebView view, String url) {
                    // Loads followed links in this WebView and reports the navigation as handled,
                    // so the page stays in this screen.
                    view.loadUrl(url);
                    return true;
                }

                @Override
                public void onPageFinished(WebView view, String url) {
                    progressBar.setVisibility(View.GONE);
                    super.onPageFinished(view, url);
                }

                @Override
                public void onPageStarted(WebView view, String url, Bitmap favicon) {
                    progressBar.setVisibility(View.VISIBLE);
                    progressBar.setMax(100);
                    progressBar.setProgress(0);
                    super.onPageStarted(view, url, favicon);
                }

            });

            webView.getSettings().setJavaScriptEnabled(true);
            webView.requestFocus();
            webView.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);
            webView.loadUrl(url);
        }

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        // Back first walks the WebView's history; with none left, or with no WebView, back closes
        // the screen. Other keys get the default handling.
        boolean result = false;

        if ((webView != null) && (keyCode == KeyEvent.KEYCODE_BACK) && webView.canGoBack()) {
            webView.goBack();
            result = true;
        } else if (KeyEvent.KEYCODE_BACK == keyCode) {
            finish();
            result = true;
        } else {
            result = super.onKeyDown(keyCode, event);
        }
        return result;
    }

}
