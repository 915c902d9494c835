/*
 * Turns a weather type code string into bitmaps and animation resources on up to four image views;
 * WeatherAct calls it for each day's panel. weatherPlay walks an if/else chain on the type, so at
 * most one branch runs per call. The codes "1" to "11" each pick their own drawable set, and any
 * other value, including null, changes nothing. Views that a branch leaves alone keep their
 * earlier bitmap and animation, because nothing is cleared first.
 */
package com.ralvitor.bpal.weather;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;

import com.ralvitor.bpal.R;

/**
 * Holds no fields; everything comes in through the parameters, so calls for different day panels
 * do not affect each other.
 */
public class WeatherDispatch {

	/**
	 * 天气动画控制
	 */
	public static void weatherPlay(ImageView image1, ImageView image2,
			ImageView image3, ImageView image4, String type, Context context) {

		// The constant is on the left of equals, so a null type matches no branch instead of
		// throwing; type "1" uses image1 alone, with the weather_sun bitmap and sun_anim1.
		if ("1".equals(type)) { // 晴天动画
			// Every branch decodes a new Bitmap from resources on each call; none is cached
			// between calls.
			image1.setImageBitmap(BitmapFactory.decodeResource(
					context.getResources(), R.drawable.weather_sun));
			image1.startAnimation(AnimationUtils.loadAnimation(context,
					R.anim.sun_anim1));
		} else if ("2".equals(type)) { // 阴天动画
			// Type "2" sets up three cloud layers: yun_mid on image1 with clouds_tomid_anim, then
			// yun_left and yun_right on image2 and image3 with clouds_toright_anim and
			// clouds_toleft_anim.
			image1.setImageBitmap(BitmapFactory.decodeResource(
					context.getResources(), R.drawable.yun_mid));
			image1.startAnimation(AnimationUtils.loadAnimation(context,
					R.anim.clouds_tomid_anim));

			image2.setImageBitmap(BitmapFactory.decodeResource(
					context.getResources(), R.drawable.yun_left));
			image3.setImageBitmap(BitmapFactory.decodeResource(
					context.getResources(), R.drawable.yun_right));
			image2.startAnimation(AnimationUtils.loadAnimation(context,
					R.anim.clouds_toright_anim));
			image3.startAnimation(AnimationUtils.loadAnimation(context,
					R.anim.clouds_toleft_anim));
		} else if ("3".equals(type)) { // 多云动画
			// Type "3" puts yun_sun on image1 with no animation; image2 and image3 get yun_1 and
			// yun_2, animated by the two clouds_toright variants anim2 and anim1.
			image1.setImageBitmap(BitmapFactory.decodeResource(
					context.getResources(), R.drawable.yun_sun));
			image2.setImageBitmap(BitmapFactory.decodeResource(
					context.getResources(), R.drawable.yun_1));
			image3.setImageBitmap(BitmapFactory.decodeResource(
					context.getResources(), R.drawable.yun_2));
			image2.startAnimation(AnimationUtils.loadAnimation(context,
					R.anim.clouds_toright_anim2));
			image3.startAnimation(AnimationUtils.loadAnimation(context,
					R.anim.clouds_toright_anim1));
		} else if ("4".equals(type)) { // 阵雨动画
			// Types "4", "5", "7" and "8" repeat the type "2" cloud setup, also start sun_anim on
			// image1, and add image4 with rain_down_anim; they differ only in image4's bitmap:
			// rain_s, rain_b, snow and snow_b.
			image1.setImageBitmap(BitmapFactory.decodeResource(
					context.getResources(), R.drawable.yun_mid));
			image1.startAnimation(AnimationUtils.loadAnimation(context,
					R.anim.clouds_tomid_anim));
			image2.setImageBitmap(BitmapFactory.decodeResource(
					context.getResources(), R.drawable.yun_left));
			image3.setImageBitmap(BitmapFactory.decodeResource(
					context.getResources(), R.drawable.yun_right));
			image2.startAnimation(AnimationUtils.loadAnimation(context,
					R.anim.clouds_toright_anim));
			image3.startAnimation(AnimationUtils.loadAnimation(context,
					R.anim.clouds_toleft_anim));
			image1.startAnimation(AnimationUtils.loadAnimation(context,
					R.anim.sun_anim));
			// image4 is set only by these four types, so for any other code it keeps whatever it
			// showed before.
			image4.setImageBitmap(BitmapFactory.decodeResource(
					context.getResources(), R.drawable.rain_s));
			image4.startAnimation(AnimationUtils.loadAnimation(context,
					R.anim.rain_down_anim));
		} else if ("5".equals(type)) { // 暴雨动画
			image1.setImageBitmap(BitmapFactory.decodeResource(
					context.getResources(), R.drawable.yun_mid));
			image1.startAnimation(AnimationUtils.loadAnimation(context,
					R.anim.clouds_tomid_anim));
			image2.setImageBitmap(BitmapFactory.decodeResource(
					context.getResources(), R.drawable.yun_left));
			image3.setImageBitmap(BitmapFactory.decodeResource(
					context.getResources(), R.drawable.yun_right));
			image2.startAnimation(AnimationUtils.loadAnimation(context,
					R.anim.clouds_toright_anim));
			image3.startAnimation(AnimationUtils.loadAnimation(context,
					R.anim.clouds_toleft_anim));
			image1.startAnimation(AnimationUtils.loadAnimation(context,
					R.anim.sun_anim));
			image4.setImageBitmap(BitmapFactory.decodeResource(
					context.getResources(), R.drawable.rain_b));
			image4.startAnimation(AnimationUtils.loadAnimation(context,
					R.anim.rain_down_anim));
		} else if ("6".equals(type)) { // 雷阵雨
			// Type "6" leaves lei_1 static on image1 and animates lei_2 on image2 with
			// thunder_anim; image3 and image4 are not touched.
			image1.setImageBitmap(BitmapFactory.decodeResource(
					context.getResources(), R.drawable.lei_1));
			image2.setImageBitmap(BitmapFactory.decodeResource(
					context.getResources(), R.drawable.lei_2));
			image2.startAnimation(AnimationUtils.loadAnimation(context,
					R.anim.thunder_anim));
		} else if ("7".equals(type)) { // 小雪动画
			image1.setImageBitmap(BitmapFactory.decodeResource(
					context.getResources(), R.drawable.yun_mid));
			image1.startAnimation(AnimationUtils.loadAnimation(context,
					R.anim.clouds_tomid_anim));
			image2.setImageBitmap(BitmapFactory.decodeResource(
					context.getResources(), R.drawable.yun_left));
			image3.setImageBitmap(BitmapFactory.decodeResource(
					context.getResources(), R.drawable.yun_right));
			image2.startAnimation(AnimationUtils.loadAnimation(context,
					R.anim.clouds_toright_anim));
			image3.startAnimation(AnimationUtils.loadAnimation(context,
					R.anim.clouds_toleft_anim));
			image1.startAnimation(AnimationUtils.loadAnimation(context,
					R.anim.sun_anim));
			image4.setImageBitmap(BitmapFactory.decodeResource(
					context.getResources(), R.drawable.snow));
			image4.startAnimation(AnimationUtils.loadAnimation(context,
					R.anim.rain_down_anim));
		} else if ("8".equals(type)) { // 大雪动画
			image1.setImageBitmap(BitmapFactory.decodeResource(
					context.getResources(), R.drawable.yun_mid));
			image1.startAnimation(AnimationUtils.loadAnimation(context,
					R.anim.clouds_tomid_anim));
			image2.setImageBitmap(BitmapFactory.decodeResource(
					context.getResources(), R.drawable.yun_left));
			image3.setImageBitmap(BitmapFactory.decodeResource(
					context.getResources(), R.drawable.yun_right));
			image2.startAnimation(AnimationUtils.loadAnimation(context,
					R.anim.clouds_toright_anim));
			image3.startAnimation(AnimationUtils.loadAnimation(context,
					R.anim.clouds_toleft_anim));
			image1.startAnimation(AnimationUtils.loadAnimation(context,
					R.anim.sun_anim));
			image4.setImageBitmap(BitmapFactory.decodeResource(
					context.getResources(), R.drawable.snow_b));
			image4.startAnimation(AnimationUtils.loadAnimation(context,
					R.anim.rain_down_anim));
		} else if ("9".equals(type)) { // 雨夹雪动画
			// Type "9" reuses lei_1 on image1 and puts the snow bitmap on image2 with the same
			// falling rain_down_anim.
			image1.setImageBitmap(BitmapFactory.decodeResource(
					context.getResources(), R.drawable.lei_1));
			image2.setImageBitmap(BitmapFactory.decodeResource(
					context.getResources(), R.drawable.snow));
			image2.startAnimation(AnimationUtils.loadAnimation(context,
					R.anim.rain_down_anim));
		} else if ("10".equals(type)) { // 雾气动画
			// Type "10" sets three fog layers: fog_1 stays static, while fog_2 and fog_3 use the
			// cloud right and left animations.
			image1.setImageBitmap(BitmapFactory.decodeResource(
					context.getResources(), R.drawable.fog_1));
			image2.setImageBitmap(BitmapFactory.decodeResource(
					context.getResources(), R.drawable.fog_2));
			image3.setImageBitmap(BitmapFactory.decodeResource(
					context.getResources(), R.drawable.fog_3));
			image2.startAnimation(AnimationUtils.loadAnimation(context,
					R.anim.clouds_toright_anim));
			image3.startAnimation(AnimationUtils.loadAnimation(context,
					R.anim.clouds_toleft_anim));
		} else if ("11".equals(type)) { // 沙尘暴动画
			// Type "11" leaves image1 unchanged and animates fog_1 and dust on image2 and image3
			// in opposite directions.
			image2.setImageBitmap(BitmapFactory.decodeResource(
					context.getResources(), R.drawable.fog_1));
			image3.setImageBitmap(BitmapFactory.decodeResource(
					context.getResources(), R.drawable.dust));
			image2.startAnimation(AnimationUtils.loadAnimation(context,
					R.anim.clouds_toright_anim));
			image3.startAnimation(AnimationUtils.loadAnimation(context,
					R.anim.clouds_toleft_anim));
		}
	}
}
