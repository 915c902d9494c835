/*
 * Launches an external payment plugin's pay screen, and installs that plugin from a copy bundled
 * in the app's assets. startPay and test both call launchPay, which differs between them only in
 * the test-mode flag passed to the plugin. launchPay looks up the installed plugin package and
 * compares its first signing certificate, in character form, with an embedded reference string.
 * Only on an exact match does it start the plugin's pay activity with the caller's parameters. On
 * PLUGIN_NOT_FOUND a caller can use installUPPayPlugin, which writes the bundled APK to private
 * storage and opens the system installer on it.
 */
package com.unionpay.UPPayAssist;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class UPPayAssist
{
	/**
	 * 支付插件状态
	 */
	//有效
	public static final int PLUGIN_VALID = 0;
	//未找到
	public static final int PLUGIN_NOT_FOUND = -1;

	/**
	 * 交易过程
	 * 该接口用来调用支付插件
	 */
	public static int startPay(Activity passivity, String SpId, String SysProvide, String payData)
	{
		// Normal payment path: UseTestMode is sent as false.
		return UPPayAssist.launchPay(passivity, false, SpId, SysProvide, payData);
	}

	/**
	 * 测试接口
	 * 以测试模式调用支付插件
	 */
	public static int test(Activity passivity, String SpId, String SysProvide, String payData)
	{
		// Identical to startPay except that UseTestMode is sent as true.
		return UPPayAssist.launchPay(passivity, true, SpId, SysProvide, payData);
	}

	/**
	 * 安装支付插件
	 * 将assets中的插件apk复制到应用私有目录，然后调起系统安装界面
	 */
	public static boolean installUPPayPlugin(Context context)
	{
		try {
			InputStream is = context.getAssets().open("UPPayPlugin.apk");       
			// The copy goes under getFilesDir() with the same name, and world-readable mode lets
			// the installer, running in another process, open it through the file: URI built
			// below.
			FileOutputStream fos = context.openFileOutput("UPPayPlugin.apk", Context.MODE_WORLD_READABLE);      
			byte[] buffer = new byte[1024];  
			int count = 0;
			// Writes only count bytes per pass so the final partial chunk is not padded; the loop
			// ends when read returns 0 or -1.
			while((count = is.read(buffer)) > 0) {
				fos.write(buffer, 0, count);
			}
			fos.close();
			is.close();

			// This path must name the same file passed to openFileOutput, since that method stores
			// files in getFilesDir().
			String fileName = context.getFilesDir().getAbsolutePath() + File.separator + "UPPayPlugin.apk";
			String apkAbsolutePath = context.getFilesDir().getAbsolutePath();

			if (apkAbsolutePath != null) {
				Intent i = new Intent(Intent.ACTION_VIEW);
				i.setDataAndType(Uri.parse("file:" + fileName), "application/vnd.android.package-archive"); 
				context.startActivity(i);
				// True means only that the installer screen was started; whether the user
				// completed the installation is not reported.
				return true;
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		// Reached when reading the asset or writing the copy throws IOException.
		return false;
	}

	/**
	 * 校验已安装插件的签名，校验通过后启动支付界面
	 */
	private static int launchPay(Activity activity, boolean testMode, String SpId, String SysProvide, String payData)
	{
		// Stays PLUGIN_NOT_FOUND unless the signature check below passes.
		int ret = PLUGIN_NOT_FOUND;
		try {
			PackageManager pm = activity.getPackageManager();
			// Acts as an existence check: a missing package throws NameNotFoundException, which
			// skips to the catch and returns the default. The returned info is not used.
			pm.getApplicationInfo("com.unionpay.uppay", PackageManager.GET_UNINSTALLED_PACKAGES);
			PackageInfo info = pm.getPackageInfo("com.unionpay.uppay", PackageManager.GET_PERMISSIONS | PackageManager.GET_SIGNATURES);
			// Only the first signer is compared, as the hex character form of its certificate
			// bytes.
			String signature = info.signatures[0].toCharsString();
			// Expected certificate string, split into fragments that are joined in order below;
			// reordering or editing any fragment changes the expected value.
			String[] signatureParts =
				{
					"30820267308201d0a00302010202044",  "ecb7d98300d06092a8",  "64886f70d01010505003078310b30090603550",  "406130238363111300f060355040813085",  "368616e676",                                                                                                                                                                                                                                                                                                                                                                                                                                                          "861693111300f060355040713085368616e67686169311730",  "15060355040a130e4368696e6120556e696f6e50617931173015060355040b130e4",  "368696e612055",                                                                                                                                                                                                          "6e696f6e5061793111300f06035504031308556e696f6e5061",  "79301e170d3131313132323130343634385a170d333631313135313034",  "3634385a3078310b300906035504061302383631",  "11300f060355040813085368616e67686169311130",  "0f060355040713085368616e676861693117",                                                                                                                                                                                                                                                                                                                                         "3015060355040a130e4368696e6120556e696",  "f6e50617931173015060355040b130e4368696e6120556e696",  "f6e5061793111300f06035504031308556e696f6e50617930819f300d060",  "92a864886f70d010101050003818d0030818902818100c42e6236d5054ffccaa",  "a430ecd929d562",                                                                                                                                                                                                                                                                                                                                                                                                                                                              "b1ff56cef0e21c87260c63ce3ca868bf5974c14",  "d9255940da7b6cd07483f4b4243fd1825b2705",  "08eb9b5c67474d027fa03ce35109b11604083ab6bb4df2c46240f879f",  "8cc1d6ed5e1b2cc00489215aec3fc2eac008e767b0215981cb5e",                                                                                                                                                                                                                                                                                                                                                                  "e94ddc285669ec06b8a405dd4341eac4ea7030203010001300d06092a864886f70d010105050003818",  "1001a3e74c601e3beb1b7ae4f9ab2872a0aaf1dbc2cba89c7528cd",  "54aa526e7a37d8ba2311a1d3d2ab79b3fbeaf3ebb9e7da9e7cdd9be1ae5a53595f47",  "b1fdf62b0f540fca5458b063af9354925a6c3505a18ff164b6b195f6e517eaee1fb783",  "64c2f89fdffa16729c9779f99562bc189d2ce4722ba0faedb11aa22d0d9db228fda",                                                                                                                                                                                                                                                                                                                                                                  };
			String text = "";
			for (int i = 0; i < signatureParts.length; ++i) {
				text += signatureParts[i];
			}

			// Requires an exact, case-sensitive match with the joined reference string.
			if ((signature != null) && (signature.equals(text))) {
				Bundle bd = new Bundle();
				// These extra keys are what the plugin activity reads, so they must keep exactly
				// these names.
				bd.putBoolean("UseTestMode", testMode);
				bd.putString("SpId", SpId);
				bd.putString("SysProvide", SysProvide);
				bd.putString("PayData", payData);
				bd.putString("SecurityChipType", null);
				Intent i = new Intent();
				i.putExtras(bd);
				// An explicit component, so only the plugin's own PayActivity can receive these
				// extras.
				i.setClassName("com.unionpay.uppay", "com.unionpay.uppay.PayActivity");
				activity.startActivity(i);
				// Returns as soon as the activity starts; the payment outcome does not come back
				// through this method.
				ret = PLUGIN_VALID;
				return ret;
			}
			else {
				ret = PLUGIN_NOT_FOUND;
			}

		} catch (PackageManager.NameNotFoundException e) {

		} 
		return ret;	
	}

}
