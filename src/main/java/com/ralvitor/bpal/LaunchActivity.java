/*
 * Shows the launch screen and then the main menu. On a first start it starts the location service,
 * fades in a logo bitmap over three seconds and requests master data at the same time. A start
 * with isFirst false goes straight to the menu. initView builds the menu only once animeEnd is
 * set. It is reached both from the fade's end and from handler message 1 after the master data
 * arrives, so if the data lands after the fade, the layout is built a second time. Network results
 * are routed through mHandler by message code.
 */
package com.ralvitor.bpal;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.ralvitor.application.MyApplication;
import com.ralvitor.bpal.auto.AutoInsuranceQueryAct;
import com.ralvitor.bpal.expert.ExpertListAct;
import com.ralvitor.bpal.more.AboutAct;
import com.ralvitor.bpal.news.NewsMainAct;
import com.ralvitor.bpal.school.SchoolListAct;
import com.ralvitor.bpal.threeonefive.Bp315MainAct;
import com.ralvitor.bpal.toolbox.ToolBoxAct;
import com.ralvitor.bpal.user.UserCenterAct;
import com.ralvitor.bpal.user.UserLoginAct;
import com.ralvitor.bpal.weather.WeatherAct;
import com.ralvitor.http.HttpConfig;
import com.ralvitor.http.HttpTaskFactory;
import com.ralvitor.http.IHttpCallback;
import com.ralvitor.http.IHttpTask;
import com.ralvitor.http.info.BaseListInfo;
import com.ralvitor.http.info.BpalMasterDataInfo;
import com.ralvitor.http.info.WeatherInfo;
import com.ralvitor.logic.LogoManager;
import com.ralvitor.util.YeetouchUtil;
import com.ralvitor.util.gps.service.MPLocationService;

/**
 * 启动界面
 */
public class LaunchActivity extends Activity implements View.OnClickListener, IHttpCallback {
	/**
	 * Created only on a first start, to supply the bitmap that fades in.
	 */
	private LogoManager lm;
	/**
	 * Gate for initView: set when the fade ends, or at once on a non-first start.
	 */
	private boolean animeEnd;
	private Context mContext;

	/**
	 * Static, so the values outlive this activity. A non-first launch reads whatever an earlier
	 * master-data response left here, and null if none arrived.
	 */
	public static String poi_id;
	public static String[] partiesId;
	public static String[] partiesName;
	public static String urlString;

	private boolean isFirst = true;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The extra defaults to true, so a plain launch intent takes the first-start path.
		isFirst = getIntent().getBooleanExtra("isFirst", true);

		mContext = this;
		if (isFirst) {
			startService(new Intent(this, MPLocationService.class));
			lm = new LogoManager();

			showImageAnime(lm.getBitmapForShow());
			getBpalMasterData();
		} else {
			// No fade runs on this path, so the gate is opened by hand before the menu is built.
			animeEnd = true;
			initView();
		}

	}

	/** 显示图片动画 */
	private void showImageAnime(Bitmap bm) {
		ImageView iv = new ImageView(this);
		iv.setScaleType(ImageView.ScaleType.FIT_XY);
		iv.setImageBitmap(bm);
		setContentView(iv);
		// 创建一个AlphaAnimation对象，参数从透明度0-100%
		AlphaAnimation alphaAnimation = new AlphaAnimation(0.0f, 1.0f);
		// 设置动画显示时间
		alphaAnimation.setDuration(3000);
		// Only the end callback matters: it opens the gate and builds the menu.
		alphaAnimation.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				animeEnd = true;
				initView();
			}
		});
		iv.startAnimation(alphaAnimation);
	}

	/**
	 * 初始化当前的窗体
	 */
	private void initView() {
		if (animeEnd) {
			setContentView(R.layout.main);
			// initWebView checks this flag, so it must be set before the call below.
			isInitView = true;

			findViewById(R.id.auto_insure_id).setOnClickListener(this);
			findViewById(R.id.user_center_btn).setOnClickListener(this);
			findViewById(R.id.expert_item).setOnClickListener(this);
			findViewById(R.id.insure_tools_id).setOnClickListener(this);
			findViewById(R.id.news_id).setOnClickListener(this);
			findViewById(R.id.school).setOnClickListener(this);
			findViewById(R.id.threeonefive_item).setOnClickListener(this);
			findViewById(R.id.about_btn).setOnClickListener(this);

			initWebView();
			// The weather is requested again each time the menu is built.
			get3DaysWeatherReprot();
		}
	}

	private WebView webView;
	private boolean isInitView = false;

	/**
	 * 初始化当前的WebView;
	 */
	private void initWebView() {
		if (isInitView) {
			webView = (WebView) findViewById(R.id.webViewId);
			webView.setWebChromeClient(new WebChromeClient() {
				@Override
				public void onProgressChanged(WebView view, int newProgress) {
					super.onProgressChanged(view, newProgress);
				}
			});
			webView.setWebViewClient(new WebViewClient() {

				@Override
				public boolean shouldOverrideUrlLoading(WebView view, String url) {
					// Loading the URL here and returning true keeps link navigation inside this
					// WebView.
					view.loadUrl(url);
					return true;
				}

				@Override
				public void onPageFinished(WebView view, String url) {
					super.onPageFinished(view, url);
				}

				@Override
				public void onPageStarted(WebView view, String url, Bitmap favicon) {
					super.onPageStarted(view, url, favicon);
				}

			});
			webView.getSettings().setJavaScriptEnabled(true);
			webView.requestFocus();
			webView.setScrollBarStyle(WebView.SCROLLBARS_OUTSIDE_OVERLAY);
			// urlString stays empty until handData runs. When the data arrives after the fade, the
			// second initView is what loads the page.
			if (!TextUtils.isEmpty(urlString)) {
				webView.loadUrl(urlString);
			}
		}
	}

	/**
	 * Back first walks the WebView history. Only when there is no earlier page does it quit the app,
	 * through onBackPressed.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// goBack()表示返回webView的上一页面
		if (webView != null && (keyCode == KeyEvent.KEYCODE_BACK) && webView.canGoBack()) {
			webView.goBack();
			return true;
		}
		// 点击back就退出程序
		else if (keyCode == KeyEvent.KEYCODE_BACK) {
			onBackPressed();
			return true;
		}
		// Keys other than back keep the default handling.
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * 创建启动数据请求
	 */
	private void getBpalMasterData() {
		// This activity is the callback, so the response comes back through onGetData or onError
		// below.
		IHttpTask task = HttpTaskFactory.getFactory().createTask(HttpTaskFactory.BPAL_MASTER_DATA);
		HttpTaskFactory.getFactory().sendRequest(this, task);
	}

	/**
	 * 创建天气预报的数据请求
	 */
	private void get3DaysWeatherReprot() {
		IHttpTask task = HttpTaskFactory.getFactory().createTask(HttpTaskFactory.GET_3DAYS_WEATHER_REPORT);
		task.setParams(HttpConfig.cityNum);
		HttpTaskFactory.getFactory().sendRequest(new IHttpCallback() {

			@Override
			public void onGetData(Object[] data) {
				// The result goes through mHandler as code 2. The handler was built with the
				// looper of the thread that created the activity, so the view update runs in
				// handleMessage.
				mHandler.sendMessage(mHandler.obtainMessage(2, data[0]));
			}

			@Override
			public void onError(String reason) {
				mHandler.sendMessage(mHandler.obtainMessage(3, reason));
			}
		}, task);
	}

	/**
	 * 完全退出程序
	 */
	@Override
	public void onBackPressed() {
		YeetouchUtil.exit(this);
	}

	private BpalMasterDataInfo info = null;

	/**
	 * Message codes: 1 means master data is ready and the menu is rebuilt, 2 carries the weather
	 * list, and 3 carries an error reason shown as a toast.
	 */
	Handler mHandler = new Handler() {
		@Override
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case 1:
				initView();
				break;
			case 2:
				// Unchecked cast: this relies on data[0] of the weather response being that list
				// type.
				initWeatherView((BaseListInfo<WeatherInfo>) msg.obj);
				break;
			case 3:
				Toast.makeText(getApplicationContext(), msg.obj.toString(), Toast.LENGTH_SHORT).show();
				break;
			default:
				break;
			}
		};
	};

	/**
	 * 初始化当前的窗体内容
	 * 
	 * @param list
	 *            天气内容
	 */
	private void initWeatherView(final BaseListInfo<WeatherInfo> list) {
		// An empty list leaves the weather area as laid out, and without a click listener.
		if (!list.isEmpty()) {
			TextView titleView = (TextView) findViewById(R.id.city_name_id);
			titleView.setText(list.get(0).ct);
			TextView weatherView = (TextView) findViewById(R.id.temperature_id);
			// Only closing strong tags are removed from the text; any opening tag stays.
			weatherView.setText(list.get(0).wd.replace("</strong>", ""));
			ImageView imageView = (ImageView) findViewById(R.id.weather_img_id);
			imageView.setImageResource(getWeatherResource(list.get(0).img_id));
			TextView weatherDetail = (TextView) findViewById(R.id.weather_detail_id);
			weatherDetail.setText(list.get(0).tq);

			findViewById(R.id.weather_id).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent i = new Intent(mContext, WeatherAct.class);
					// The whole list, not just the first entry, goes to the weather screen.
					i.putExtra("WEATHERINFO", list);
					startActivity(i);
				}
			});
		}
	}

	/**
	 * 根据当前的Id进行相应的图片显示
	 * 
	 * @param type
	 *            当前的图片类型
	 * @return 返回对应的图片资源Id
	 */
	private int getWeatherResource(String type) {
		// Maps the text codes "1" to "11" onto weather_n1 to weather_n11, so "7" gives weather_n7.
		// Null or any other code falls through to 0, which is not a valid resource id.
		if ("1".equals(type)) {
			return R.drawable.weather_n1;
		} else if ("2".equals(type)) {
			return R.drawable.weather_n2;
		} else if ("3".equals(type)) {
			return R.drawable.weather_n3;
		} else if ("4".equals(type)) {
			return R.drawable.weather_n4;
		} else if ("5".equals(type)) {
			return R.drawable.weather_n5;
		} else if ("6".equals(type)) {
			return R.drawable.weather_n6;
		} else if ("7".equals(type)) {
			return R.drawable.weather_n7;
		} else if ("8".equals(type)) {
			return R.drawable.weather_n8;
		} else if ("9".equals(type)) {
			return R.drawable.weather_n9;
		} else if ("10".equals(type)) {
			return R.drawable.weather_n10;
		} else if ("11".equals(type)) {
			return R.drawable.weather_n11;
		}
		return 0;
	}

	@Override
	public void onGetData(Object[] data) {
		// The statics are filled before message 1 is sent, so the rebuilt menu sees the new
		// urlString.
		info = (BpalMasterDataInfo) data[0];
		handData(info);
		mHandler.sendEmptyMessage(1);
	}

	@Override
	public void onError(String reason) {
		mHandler.sendMessage(mHandler.obtainMessage(3, reason));
	}

	/**
	 * Null data is skipped, which leaves the statics from any earlier run. The two arrays are
	 * parallel and sized from bpPartiesList: with three parties, partiesId[1] and partiesName[1]
	 * both come from entry 1.
	 */
	private void handData(BpalMasterDataInfo masterData) {
		if (masterData != null) {
			poi_id = masterData.poi_id;
			partiesId = new String[masterData.bpPartiesList.size()];
			partiesName = new String[masterData.bpPartiesList.size()];
			urlString = masterData.urlString;
			for (int i = 0; i < masterData.bpPartiesList.size(); i++) {
				partiesId[i] = masterData.bpPartiesList.get(i).id;
				partiesName[i] = masterData.bpPartiesList.get(i).name;
			}
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.auto_insure_id:
			startActivity(new Intent(this, AutoInsuranceQueryAct.class));
			break;
		case R.id.news_id:
			Intent it = new Intent();
			// poi_id is still null if the news item is tapped before master data arrives.
			it.putExtra("poi_id", poi_id);
			it.setClass(this, NewsMainAct.class);
			startActivity(it);
			break;
		case R.id.insure_tools_id:
			startActivity(new Intent(this, ToolBoxAct.class));
			break;
		case R.id.threeonefive_item:
			startActivity(new Intent(this, Bp315MainAct.class));
			break;
		case R.id.expert_item:
			startActivity(new Intent(this, ExpertListAct.class));
			break;
		case R.id.school:
			startActivity(new Intent(this, SchoolListAct.class));
			break;
		case R.id.user_center_btn:
			// The login flag picks between the user center and the login screen.
			if (MyApplication.appContext.isLogin) {
				startActivity(new Intent(this, UserCenterAct.class));
			} else {
				startActivity(new Intent(this, UserLoginAct.class));
			}
			break;
		case R.id.about_btn:
			startActivity(new Intent(this, AboutAct.class));
			break;

		}
	}
}
