/*
 * Shows an insurance declaration as HTML fetched by the agreement request, and reports whether the
 * user accepted it. The request runs with this activity as the callback. Results and errors are
 * posted to a Handler that fills the WebView or shows a toast, then hides the progress bar. When
 * the "isShowSure" extra is true (the default), each exit (the OK button, the home button or back)
 * sets result code 1 with a boolean "reault" extra, true only after OK. When the extra is false,
 * the OK button is hidden and no result is set.
 */
package com.ralvitor.bpal.auto;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.webkit.WebView;
import android.widget.Toast;

import com.ralvitor.bpal.BaseActivity;
import com.ralvitor.bpal.R;
import com.ralvitor.http.HttpTaskFactory;
import com.ralvitor.http.IHttpCallback;
import com.ralvitor.http.IHttpTask;
import com.ralvitor.http.info.AgreementInfo;

/**
 * 查看投保声明
 * 
 */
public class PreviewDeclare extends BaseActivity implements IHttpCallback {
    private WebView webView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.step5delcare);
        isShowSure = getIntent().getBooleanExtra("isShowSure", true);
        if (!isShowSure) {
            findViewById(R.id.scr_delcare_ok).setVisibility(View.GONE);
        }
        webView = (WebView) findViewById(R.id.webViewId);
        findViewById(R.id.step5delcare_home_id).setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                if (isShowSure) {
                    Intent intent = new Intent();
                    intent.putExtra("reault", isAgreed);
                    setResult(1, intent);
                }
                finish();
            }
        });
        findViewById(R.id.scr_delcare_ok).setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                isAgreed = true;
                Intent intent = new Intent();
                intent.putExtra("reault", isAgreed);
                setResult(1, intent);
                finish();
            }
        });
        loadAgreement();
    };

    /**
     * Set to true only in the OK handler, so leaving by home or back reports false.
     */
    private boolean isAgreed = false;
    private boolean isShowSure = true;

    public void onBackPressed() {
        if (isShowSure) {
            Intent intent = new Intent();
            intent.putExtra("reault", isAgreed);
            setResult(1, intent);
        }
        finish();
    }

    private void loadAgreement() {
        // The progress bar stays visible until the handler processes a result or an error.
        findViewById(R.id.pb).setVisibility(View.VISIBLE);
        // The id extra below is the agreement task's only parameter.
        IHttpTask task = HttpTaskFactory.getFactory().createTask(HttpTaskFactory.AGREEMENT);

        task.setParams(getIntent().getStringExtra("id"));
        HttpTaskFactory.getFactory().sendRequest(this, task);
    }

    public void onGetData(Object[] results) {
        // Only the first result is forwarded, and the handler casts it to AgreementInfo.
        handler.sendMessage(handler.obtainMessage(1, results[0]));
    }

    public void onError(String message) {
        handler.sendMessage(handler.obtainMessage(0, message));
    }

    /**
     * Created together with the activity, so it runs on the main looper; what 1 carries the
     * agreement and what 0 carries the error text.
     */
    Handler handler = new Handler() {
        @Override
        public void dispatchMessage(Message msg) {
            switch (msg.what) {
            case 0:
                Toast.makeText(PreviewDeclare.this, (String) msg.obj, Toast.LENGTH_LONG).show();
                break;
            case 1:
                AgreementInfo info = (AgreementInfo) msg.obj;
                webView.loadDataWithBaseURL("", info.agreement, "text/html", "utf-8", "");
                break;
            default:
                break;
            }
            // Placed after the switch so the bar is hidden for success, error and any other code
            // alike.
            findViewById(R.id.pb).setVisibility(View.GONE);
        }
    };

}
