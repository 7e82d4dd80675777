/*
 * Builds an about dialog. Its title is the app name in bold followed by the version, and its
 * message is a language-specific text from the app's assets followed by the Android release. The
 * constructor picks the asset, getTextFromAssets loads it, and initDialog fills in the title,
 * message, icon and two buttons. The neutral button opens the author's web page through openSite.
 * Callers still call show() on the builder.
 */
package com.minolor.cameravideoexp.dialogs;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.text.Html;
import android.text.Spanned;

import com.minolor.cameravideoexp.R;

import java.io.IOException;
import java.io.InputStream;

public class InfoDialog extends android.app.AlertDialog.Builder {

	public InfoDialog(Context c) {
		super(c);
		// English text is the default, and a Russian language setting switches to the Russian
		// asset.
		String mTextFileName = "lacam_description_en.txt";
		String locale = c.getResources().getConfiguration().locale.getLanguage();
		if (locale.equals("ru") || locale.equals("ru_RU"))
			mTextFileName = "lacam_description_ru.txt";

		initDialog(c, getTextFromAssets(c, mTextFileName));
	}

	public static String getTextFromAssets(Context c, String fileName) {
		// An IOException is swallowed, so an asset that can't be opened or read gives an empty
		// string.
		String text = "";
		InputStream is = null;
		try {
			is = c.getAssets().open(fileName);
			// The buffer is sized from available() and filled by a single read, and the bytes
			// decode with the platform default charset.
			int size = is.available();
			byte[] buffer = new byte[size];
			is.read(buffer);
			text = new String(buffer);
		} catch (IOException e) {} finally {
			if (is != null) {
				try {
					is.close();
				} catch (IOException e) {}
			}
		}
		return text;
	}

	private void initDialog(final Context context, String text) {
		setTitle(getVersion(context)).setMessage(
				text + " " + Build.VERSION.RELEASE);
		setIcon(R.drawable.ic_launcher).setCancelable(true)
				.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						dialog.dismiss();
					}
				})
				.setNeutralButton(R.string.author_website, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						openSite(context);
					}
				});
	}

	@SuppressWarnings("deprecation")
	private Spanned getVersion(Context context) {
		// If the package lookup fails this stays empty, and the title shows only the bold app
		// name.
		String mVersion = "";
		try {
			PackageInfo pInfo = context.getPackageManager().getPackageInfo(context.getPackageName(),0);
				// For example, versionName 1.2 with versionCode 5 gives "1.2 (5)".
				mVersion = pInfo.versionName + " (" + pInfo.versionCode + ")";
		} catch (PackageManager.NameNotFoundException e) {}

		return Html.fromHtml("<b>" + context.getText(R.string.app_name) + "</b> " + mVersion);
	}

	@SuppressWarnings("deprecation")
	private void openSite(Context context) {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.setData(Uri.parse("http://author-site.example/home"));
		try {
			// Any failure to start, such as no app handling the URI, is ignored.
			context.startActivity(intent);
		} catch (Exception e) {}
	}

}
