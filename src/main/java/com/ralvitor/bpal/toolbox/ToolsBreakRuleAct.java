/*
 * Loads one fixed web page in a WebView with JavaScript enabled and keeps every link it follows
 * inside that view. A progress bar is reset and shown when each page starts, follows the load
 * progress, and is hidden when the page finishes. The Back key steps back through the WebView's
 * history before it closes the screen, and a back button finishes the screen directly.
 */
package com.ralvitor.bpal.toolbox;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import com.ralvitor.bpal.BaseActivity;
import com.ralvitor.bpal.R;

public class ToolsBreakRuleAct extends BaseActivity implements View.OnClickListener{
	
	private WebView webView;  
	private ProgressBar mProgressBar;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.tools_breakrule);
		
		// This button always finishes the screen, even when the WebView has pages to go back to.
		findViewById(R.id.break_back_id).setOnClickListener(this);
		
		webView = (WebView) findViewById(R.id.break_webview);
		
        // This listener refers to mProgressBar before it is assigned below. That works only
        // because progress callbacks arrive after onCreate finishes.
        webView.setWebChromeClient(new WebChromeClient() {
             @Override
             public void onProgressChanged(WebView view, int newProgress) {
                     // newProgress runs from 0 to 100, which matches the max set in onPageStarted.
                     super.onProgressChanged(view, newProgress);
                   //设置进度条的进度
                     mProgressBar.setProgress(newProgress);
             }
              
     });

     //获取进度条ID
         mProgressBar = (ProgressBar) findViewById(R.id.myProgressBar1);
         //设置进度条为无级形式
         mProgressBar.setIndeterminate(false);
		//为了在打开页面的时候不使用手机浏览器  
		//这里面写的是Web页面的更改调度  
		webView.setWebViewClient(new WebViewClient(){
 	
	     // Loading the URL in the same view and returning true keeps links inside the app instead
	     // of handing them to an external browser.
	     @Override  
	     public boolean shouldOverrideUrlLoading(WebView view, String url) {  
	         view.loadUrl(url);  
	         return true;  
	     }  
		     @Override
		     public void onPageFinished(WebView view, String url) {
		             mProgressBar.setVisibility(View.GONE);
		             super.onPageFinished(view, url);
		     }
		      // Each new page resets the bar to 0 of 100 and shows it again, since onPageFinished
		      // hid it.
		      @Override
		     public void onPageStarted(WebView view, String url, Bitmap favicon) {
		             mProgressBar.setVisibility(View.VISIBLE);
		             mProgressBar.setMax(100);
		             mProgressBar.setProgress(0);
		             super.onPageStarted(view, url, favicon);

		     }
		      
	});
		//允许webView执行javascript脚本  
		webView.getSettings().setJavaScriptEnabled(true);  
		//设置webview接收焦点设置  
		webView.requestFocus();  
		//滚动条覆盖在内容区域外侧  
		webView.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);  
		
		webView.loadUrl("http://www.toolsite.example/tools/wz");
		
	}

	@Override  
	// 设置回退  
	public boolean onKeyDown(int keyCode, KeyEvent event) {  
	//覆盖Activity类的onKeyDown(int keyCoder,KeyEvent event)方法   
	 if ((webView.canGoBack()) && (event.getKeyCode() == KeyEvent.KEYCODE_BACK)&& event.getRepeatCount() == 0) {  
	 //监听按键和按键长按事件，goBack()表示返回webView的上一页面   
	     webView.goBack();  
	     return true;  
	 }  
	 return super.onKeyDown(keyCode, event);  
	} 
	
	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		case R.id.break_back_id:
			this.finish();
			break;
		}

	}

	/**
	 * Same link handling as the inline client set in onCreate.
	 */
	private class WebViewClientDemo extends WebViewClient{
	     @Override  
	     public boolean shouldOverrideUrlLoading(WebView view, String url) {  
	         view.loadUrl(url);  
	         return true;  
	     }  
	}
}
