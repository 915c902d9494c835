/*
 * Runs the update screen. onCreate reads force, dldUrl and updInfo from the Intent; the update
 * button starts a download on the shared ThreadPool into the app's files directory. The worker
 * reports to the main-thread handler by message code: 1 moves the progress bar, 2 opens the
 * installer for the saved file, and -1 shows an error and restores the button so the user can
 * retry.
 */
package com.ralvitor.util;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.ralvitor.bpal.BaseActivity;
import com.ralvitor.bpal.R;
import com.ralvitor.util.threads.ThreadPool;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Offers the app update the server announced in a reply head: downloads dldUrl and hands the file
 * to the package installer. For a forced update, cancelling quits the app.
 */
public class UpdateAct extends BaseActivity implements OnClickListener {
	/**
	 * Set from the "force" extra; when true, cancel and back quit the whole app instead of closing
	 * this screen.
	 */
	private boolean force;
	private String dldUrl;
	private ProgressBar updps;
	private View btnUpdate;

	/**
	 * Created while the activity is constructed on the UI thread, so it runs on the main looper;
	 * the worker only sends messages, and the views are touched here.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			if (msg.what == 1) {
				// arg1 bytes read of arg2 (arg2 <= 0: length unknown)
				if (msg.arg2 > 0) {
					updps.setIndeterminate(false);
					updps.setMax(msg.arg2);
					updps.setProgress(msg.arg1);
				}
			} else if (msg.what == 2) {
				Intent intent = new Intent(Intent.ACTION_VIEW);
				intent.setDataAndType(Uri.fromFile((File) msg.obj),
						"application/vnd.android.package-archive");
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				startActivity(intent);
				// Finishing after the installer is launched keeps this screen out of the back
				// stack.
				finish();
			} else if (msg.what == -1) {
				showToast("下载失败，请稍后再试");
				updps.setVisibility(View.GONE);
				// The bar is hidden until the next click shows it again.
				btnUpdate.setEnabled(true);
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.app_update);
		force = getIntent().getBooleanExtra("force", false);
		dldUrl = getIntent().getStringExtra("dldUrl");
		if (force) {
			((TextView) findViewById(R.id.msgTitle)).setText("发现新版本，需升级后才能继续使用");
			((TextView) findViewById(R.id.btnCancel)).setText("退出");
		}
		((TextView) findViewById(R.id.msgText)).setText(getIntent().getStringExtra("updInfo"));
		updps = (ProgressBar) findViewById(R.id.updps);
		btnUpdate = findViewById(R.id.btnUpdate);
		btnUpdate.setOnClickListener(this);
		findViewById(R.id.btnCancel).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.btnUpdate) {
			// Disabling the button stops a second click from starting another download into the
			// same file.
			btnUpdate.setEnabled(false);
			// Stays indeterminate until a progress message arrives with a known length.
			updps.setIndeterminate(true);
			updps.setVisibility(View.VISIBLE);
			download();
		} else {
			cancel();
		}
	}

	@Override
	public void onBackPressed() {
		cancel();
	}

	private void cancel() {
		// Shared by the cancel button and back, so a forced update cannot be dismissed without
		// quitting.
		if (force) {
			YeetouchUtil.exit(this);
		} else {
			finish();
		}
	}

	private void download() {
		// getExternalFilesDir returns null when external storage is unavailable, so internal
		// storage is used instead.
		File dir = getExternalFilesDir(null);
		if (dir == null) {
			dir = getFilesDir();
		}
		final File file = new File(dir, "bpal_update.apk");
		ThreadPool.getInstance().addTask(new Runnable() {
			@Override
			public void run() {
				HttpURLConnection conn = null;
				InputStream is = null;
				FileOutputStream fos = null;
				try {
					conn = (HttpURLConnection) new URL(dldUrl).openConnection();
					// 20 s connect and read timeouts make a stalled server end in the -1 path
					// instead of holding the worker forever.
					conn.setConnectTimeout(20 * 1000);
					conn.setReadTimeout(20 * 1000);
					// -1 when the server sends no length; the handler then leaves the bar
					// indeterminate.
					int total = conn.getContentLength();
					is = conn.getInputStream();
					fos = new FileOutputStream(file);
					byte[] buff = new byte[4096];
					int read = 0;
					int count;
					// Each chunk is written, then reported with the running total; for example,
					// with total 10000 and 4096-byte reads, progress goes 4096, 8192, 10000.
					while ((count = is.read(buff)) > 0) {
						fos.write(buff, 0, count);
						read += count;
						handler.sendMessage(handler.obtainMessage(1, read, total));
					}
					// Closing before message 2 ensures every byte is on disk before the installer
					// reads the file; nulling fos stops the finally block from closing it twice.
					fos.close();
					fos = null;
					handler.sendMessage(handler.obtainMessage(2, file));
				} catch (Exception e) {
					e.printStackTrace();
					// Any failure, such as a bad URL or a timeout, reports -1; a partial file is
					// truncated by the next attempt's FileOutputStream.
					handler.sendEmptyMessage(-1);
				} finally {
					try {
						if (is != null)
							is.close();
						if (fos != null)
							fos.close();
					} catch (Exception e) {
					}
					if (conn != null)
						conn.disconnect();
				}
			}
		});
	}
}
