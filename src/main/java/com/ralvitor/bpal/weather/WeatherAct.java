/*
 * Shows up to three days of weather from a list passed in the starting Intent under "WEATHERINFO".
 * Each day has its own panel with text fields and four image views, which WeatherDispatch animates
 * from that day's img_id. onCreate binds the views in init, reads the list, then posts OK so the
 * handler fills all three panels on the main thread. Three tab buttons switch which panel is
 * visible and replay its animation. The isFirst/isSecond/isThird flags, at most one of them true,
 * remember the last tab pressed, so tapping the same tab again changes nothing.
 */
package com.ralvitor.bpal.weather;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ralvitor.bpal.BaseActivity;
import com.ralvitor.bpal.R;
import com.ralvitor.http.info.BaseListInfo;
import com.ralvitor.http.info.WeatherInfo;

public class WeatherAct extends BaseActivity {

	/**
	 * Holds the activity itself; WeatherDispatch uses it to load drawables and animations.
	 */
	private Context mContext;

	/**
	 * Day panels; any tab press that passes its guard leaves exactly one of these VISIBLE and the
	 * other two GONE.
	 */
	private RelativeLayout first_day;
	private RelativeLayout second_day;
	private RelativeLayout third_day;

	/**
	 * Each flag is set true by its own tab listener after initBoolean has cleared all three, so
	 * that listener's guard skips the panel already chosen.
	 */
	private boolean isFirst = false;
	private RelativeLayout first_btn;
	private boolean isSecond = false;
	private RelativeLayout second_btn;
	private boolean isThird = false;
	private RelativeLayout third_btn;

	/**
	 * Day-one widgets; the S and T groups below mirror them for days two and three, and each
	 * group's four images always go together to weatherPlay.
	 */
	private TextView weatherTemperF;
	private TextView weatherDescF;
	private TextView weatherWindF;
	private ImageView weatherImageF;
	private ImageView weatherImageFF;
	private ImageView weatherImageFFF;
	private ImageView weatherImageFFFF;

	private TextView washTitleF;
	private TextView washReasonF;

	private TextView weatherTemperS;
	private TextView weatherDescS;
	private TextView weatherWindS;
	private ImageView weatherImageS;
	private ImageView weatherImageSS;
	private ImageView weatherImageSSS;
	private ImageView weatherImageSSSS;

	private TextView washTitleS;
	private TextView washReasonS;

	private TextView weatherTemperT;
	private TextView weatherDescT;
	private TextView weatherWindT;
	private ImageView weatherImageT;
	private ImageView weatherImageTT;
	private ImageView weatherImageTTT;
	private ImageView weatherImageTTTT;

	private TextView washTitleT;
	private TextView washReasonT;

	private TextView firstDate;
	private TextView secondDate;
	private TextView thirdDate;

	private TextView washSuggestF;
	private TextView washSuggestS;
	private TextView washSuggestT;

	private TextView cityNameF;
	private TextView cityNameS;
	private TextView cityNameT;

	/**
	 * Message codes for the handler switch: OK fills the panels from weatherList, EXCEPTION shows
	 * a toast and re-runs init.
	 */
	private final int OK = 20110324;
	private final int EXCEPTION = -1;

	/**
	 * Replaced in onCreate by the Intent extra; the tab guards check its size so that get(0),
	 * get(1) or get(2) is only called when that index exists.
	 */
	private BaseListInfo<WeatherInfo> weatherList = new BaseListInfo<WeatherInfo>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = this;
		// init runs first so every view field is bound before any handler or click code uses it.
		init();
		// Unchecked cast: generic types are erased, so a list holding another element type would
		// only fail when an element is read.
		weatherList = (BaseListInfo<WeatherInfo>) getIntent()
				.getSerializableExtra("WEATHERINFO");
		// Posted rather than called, so panel filling runs on a later main-looper pass after
		// onCreate returns.
		handler.sendEmptyMessage(OK);
	}

	private void init() {
		// The layout must be set before the lookups below, or findViewById returns null for every
		// id.
		setContentView(R.layout.pa_weather);

		first_day = (RelativeLayout) findViewById(R.id.first_day);
		second_day = (RelativeLayout) findViewById(R.id.second_day);
		third_day = (RelativeLayout) findViewById(R.id.third_day);

		this.first_btn = (RelativeLayout) this.findViewById(R.id.first_btn);
		this.second_btn = (RelativeLayout) this.findViewById(R.id.second_btn);
		this.third_btn = (RelativeLayout) this.findViewById(R.id.third_btn);

		weatherTemperF = (TextView) findViewById(R.id.weather_temper_f);
		weatherDescF = (TextView) findViewById(R.id.weather_desc_f);
		weatherWindF = (TextView) findViewById(R.id.weather_wind_f);
		weatherImageF = (ImageView) findViewById(R.id.weather_image_f);
		weatherImageFF = (ImageView) findViewById(R.id.weather_image_ff);
		weatherImageFFF = (ImageView) findViewById(R.id.weather_image_fff);
		weatherImageFFFF = (ImageView) findViewById(R.id.weather_image_ffff);

		washTitleF = (TextView) findViewById(R.id.wash_title_f);
		washReasonF = (TextView) findViewById(R.id.wash_reason_f);

		weatherTemperS = (TextView) findViewById(R.id.weather_temper_s);
		weatherDescS = (TextView) findViewById(R.id.weather_desc_s);
		weatherWindS = (TextView) findViewById(R.id.weather_wind_s);
		weatherImageS = (ImageView) findViewById(R.id.weather_image_s);
		weatherImageSS = (ImageView) findViewById(R.id.weather_image_ss);
		weatherImageSSS = (ImageView) findViewById(R.id.weather_image_sss);
		weatherImageSSSS = (ImageView) findViewById(R.id.weather_image_ssss);

		washTitleS = (TextView) findViewById(R.id.wash_title_s);
		washReasonS = (TextView) findViewById(R.id.wash_reason_s);

		weatherTemperT = (TextView) findViewById(R.id.weather_temper_t);
		weatherDescT = (TextView) findViewById(R.id.weather_desc_t);
		weatherWindT = (TextView) findViewById(R.id.weather_wind_t);
		weatherImageT = (ImageView) findViewById(R.id.weather_image_t);
		weatherImageTT = (ImageView) findViewById(R.id.weather_image_tt);
		weatherImageTTT = (ImageView) findViewById(R.id.weather_image_ttt);
		weatherImageTTTT = (ImageView) findViewById(R.id.weather_image_tttt);

		washTitleT = (TextView) findViewById(R.id.wash_title_t);
		washReasonT = (TextView) findViewById(R.id.wash_reason_t);

		firstDate = (TextView) findViewById(R.id.first_date);
		washSuggestF = (TextView) findViewById(R.id.wash_suggest_f);

		secondDate = (TextView) findViewById(R.id.second_date);
		washSuggestS = (TextView) findViewById(R.id.wash_suggest_s);

		thirdDate = (TextView) findViewById(R.id.thrid_date);
		washSuggestT = (TextView) findViewById(R.id.wash_suggest_t);

		cityNameF = (TextView) findViewById(R.id.city_name_f);
		cityNameS = (TextView) findViewById(R.id.city_name_s);
		cityNameT = (TextView) findViewById(R.id.city_name_t);

		// 返回按钮
		findViewById(R.id.back_id).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				WeatherAct.this.finish();
			}
		});

		this.first_btn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Skips when day one is already the chosen tab or the list is empty; on the first
				// press after launch isFirst is false, so the animation replays even though the
				// handler already started it.
				if (!isFirst && !weatherList.isEmpty()) {
					first_day.setVisibility(View.VISIBLE);
					second_day.setVisibility(View.GONE);
					third_day.setVisibility(View.GONE);

					WeatherDispatch
							.weatherPlay(weatherImageF, weatherImageFF,
									weatherImageFFF, weatherImageFFFF,
									weatherList.get(0).img_id, mContext);
				}
				// Runs whether or not the guard passed, so an empty list still makes this the
				// remembered tab and frees the other two tabs to act.
				initBoolean();
				isFirst = true;
			}
		});

		this.second_btn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Needs at least two entries; with size 1 the panels stay unchanged, but isSecond
				// still becomes true below.
				if (!isSecond && weatherList.size() > 1) {
					first_day.setVisibility(View.GONE);
					second_day.setVisibility(View.VISIBLE);
					third_day.setVisibility(View.GONE);

					WeatherDispatch.weatherPlay(weatherImageS, weatherImageSS,
							weatherImageSSS, weatherImageSSSS,
							weatherList.get(1).img_id, mContext);
				}
				initBoolean();
				isSecond = true;
			}
		});

		this.third_btn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Needs at least three entries so that get(2) exists.
				if (!isThird && weatherList.size() > 2) {
					first_day.setVisibility(View.GONE);
					second_day.setVisibility(View.GONE);
					third_day.setVisibility(View.VISIBLE);

					WeatherDispatch.weatherPlay(weatherImageT, weatherImageTT,
							weatherImageTTT, weatherImageTTTT,
							weatherList.get(2).img_id, mContext);
				}
				initBoolean();
				isThird = true;
			}
		});
	}

	/**
	 * Clears all three tab flags so the listener that runs next sets only its own.
	 */
	private void initBoolean() {
		isFirst = false;
		isSecond = false;
		isThird = false;
	}

	/**
	 * Created during construction on the main thread, so it binds to the main looper and
	 * handleMessage may update views.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {

			case OK:
				try {
					// Days are filled in the order 0, 1, 2, so a throw leaves the earlier fields
					// set: a null wd on day two, for example, makes replace throw after that day's
					// date, suggestion and city are already set, and day three is never filled.
					if (weatherList.get(0) != null) {
						firstDate.setText(weatherList.get(0).date + "   "
								+ weatherList.get(0).xq);
						// The same wai value feeds both the suggestion line and the wash title.
						washSuggestF.setText(weatherList.get(0).wai);
						cityNameF.setText(weatherList.get(0).ct);
						// replace removes every "</strong>" occurrence, so "5~12</strong>" is
						// shown as "5~12".
						weatherTemperF.setText(weatherList.get(0).wd.replace(
								"</strong>", ""));
						weatherDescF.setText(weatherList.get(0).tq);
						// Wind direction and power are joined by three spaces, in the same way as
						// date and xq above.
						weatherWindF.setText(weatherList.get(0).w_d + "   "
								+ weatherList.get(0).w_p);
						washTitleF.setText(weatherList.get(0).wai);
						washReasonF.setText(weatherList.get(0).waid);
						WeatherDispatch.weatherPlay(weatherImageF,
								weatherImageFF, weatherImageFFF,
								weatherImageFFFF, weatherList.get(0).img_id,
								mContext);
					}
					if (weatherList.get(1) != null) {
						secondDate.setText(weatherList.get(1).date + "   "
								+ weatherList.get(1).xq);
						washSuggestS.setText(weatherList.get(1).wai);
						// Days two and three both take their city name from entry 0.
						cityNameS.setText(weatherList.get(0).ct);
						weatherTemperS.setText(weatherList.get(1).wd.replace(
								"</strong>", ""));
						weatherDescS.setText(weatherList.get(1).tq);
						weatherWindS.setText(weatherList.get(1).w_d + "   "
								+ weatherList.get(1).w_p);
						washTitleS.setText(weatherList.get(1).wai);
						washReasonS.setText(weatherList.get(1).waid);
						WeatherDispatch.weatherPlay(weatherImageS,
								weatherImageSS, weatherImageSSS,
								weatherImageSSSS, weatherList.get(1).img_id,
								mContext);
					}
					if (weatherList.get(2) != null) {
						thirdDate.setText(weatherList.get(2).date + "   "
								+ weatherList.get(2).xq);
						washSuggestT.setText(weatherList.get(2).wai);
						cityNameT.setText(weatherList.get(0).ct);
						weatherTemperT.setText(weatherList.get(2).wd.replace(
								"</strong>", ""));
						weatherDescT.setText(weatherList.get(2).tq);
						weatherWindT.setText(weatherList.get(2).w_d + "   "
								+ weatherList.get(2).w_p);
						washTitleT.setText(weatherList.get(2).wai);
						washReasonT.setText(weatherList.get(2).waid);
						WeatherDispatch.weatherPlay(weatherImageT,
								weatherImageTT, weatherImageTTT,
								weatherImageTTTT, weatherList.get(2).img_id,
								mContext);
					}
				} catch (Exception e) {
					// fewer than three days of data: show what is there
				}
				break;

			case EXCEPTION:
				// Shows a short toast, then re-runs init, which sets the layout again and rebinds
				// every view and listener.
				Toast.makeText(getApplicationContext(), "获取数据异常,请检查下您的网络。",
						Toast.LENGTH_SHORT).show();
				init();
				break;

			}
		}
	};
}
