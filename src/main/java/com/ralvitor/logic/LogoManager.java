/*
 * Chooses the startup logo bitmap: a file saved under LOGO_IMAGE_PATH wins, otherwise the first
 * image in the "moto_start" assets. saveBitmap empties that directory and downloads one file into
 * it. getBitmapForShow decodes the first file found there, and getSavedName reports the name of
 * the image that would be used. LOGO_IMAGE_PATH is shared static state and must be set before
 * these methods run.
 */
package com.ralvitor.logic;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;

import com.ralvitor.application.MyApplication;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class LogoManager {
	public static String LOGO_IMAGE_PATH;

	public Bitmap getBitmapForShow() {
		Bitmap result = null;
		if (TextUtils.isEmpty(LOGO_IMAGE_PATH)) {
			result = getBmFromAssent();
		} else {
			File dir = new File(LOGO_IMAGE_PATH);
			// A file that fails to decode, or decodes to zero width, is replaced by the asset
			// image for this call.
			if (dir.exists() && dir.list().length != 0) {
				result = BitmapFactory.decodeFile(dir.listFiles()[0].getPath());
				if (result == null || result.getWidth() == 0) {
					result = getBmFromAssent();
					// The bad file is deleted first, so the directory can go too and the next show
					// goes straight to the asset.
					dir.listFiles()[0].delete();
					dir.delete();
				}
			} else {
				result = getBmFromAssent();
			}
		}
		return result;
	}

	public void saveBitmap(String url, String filename) {
		url = "http://www.startup-images.example" + url;
		File targetFile = new File(LOGO_IMAGE_PATH + "/" + filename);

		targetFile.getParentFile().mkdirs();
		HttpURLConnection conn = null;
		FileOutputStream out = null;
		try {
			// Older files are removed first so the directory holds just the new logo, which
			// getBitmapForShow relies on by taking the first entry.
			for (File f : targetFile.getParentFile().listFiles()) {
				f.delete();
			}
			targetFile.createNewFile();
			out = new FileOutputStream(targetFile);
			conn = (HttpURLConnection) new URL(url).openConnection();
			int statusCode = conn.getResponseCode();
			// On any other status the new file stays empty; getBitmapForShow then fails to decode
			// it, falls back to the asset and deletes it.
			if (statusCode == HttpURLConnection.HTTP_OK) {
				InputStream in = conn.getInputStream();
				byte[] buffer = new byte[512];
				int len = -1;
				while ((len = in.read(buffer)) > 0) {
					out.write(buffer, 0, len);
				}
				out.flush();

			}

		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
			if (out != null) {
				try {
					out.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}

	public String getSavedName() {
		String[] filenames = null;
		File dir = new File(LOGO_IMAGE_PATH);
		// An existing directory is used even when empty, giving null rather than the asset name.
		if (dir.exists()) {
			filenames = dir.list();
		} else {
			try {
				filenames = MyApplication.appContext.getAssets().list(
						"moto_start");
			} catch (IOException e) {
				e.printStackTrace();
			}

		}
		String result = null;
		if (filenames == null || filenames.length == 0) {
			result = null;
		} else {
			result = filenames[0];
		}
		return result;
	}

	/**
	 * Returns null when the asset folder is empty or cannot be read.
	 */
	private Bitmap getBmFromAssent() {
		Bitmap result = null;
		String[] filenames = null;
		try {
			filenames = MyApplication.appContext.getAssets().list("moto_start");

			if (filenames == null || filenames.length == 0) {

			} else {
				InputStream in = MyApplication.appContext.getAssets().open(
						"moto_start/" + filenames[0]);
				result = BitmapFactory.decodeStream(in);
				in.close();
			}
		} catch (IOException e) {
			e.printStackTrace();
		}

		return result;
	}

}
