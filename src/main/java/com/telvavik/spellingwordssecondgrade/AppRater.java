/*
 * Decides on each call whether to show a rating prompt, keeping its state in the "apprater" shared
 * preferences. Each call that gets past the opt-out flag adds one to a launch count and records
 * the first-launch time once; the dialog shows only when both thresholds are met. The Rate and
 * "No, thanks" buttons set the opt-out flag through the same editor, so later calls return at
 * once. "Remind me later" changes nothing, so the next call prompts again.
 */
package com.telvavik.spellingwordssecondgrade;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;

//asks to rate the app once it has been used for some days and launches
public class AppRater {
	private final static int DAYS_UNTIL_PROMPT = 3;
	private final static int LAUNCHES_UNTIL_PROMPT = 7;

	public static void app_launched(final Context context) {
		SharedPreferences prefs = context.getSharedPreferences("apprater", 0);
		// Once set, the flag also stops the counting, so the launch count stays frozen.
		if (prefs.getBoolean("dontshowagain", false)) {
			return;
		}
		final SharedPreferences.Editor editor = prefs.edit();

		long launch_count = prefs.getLong("launch_count", 0) + 1;
		editor.putLong("launch_count", launch_count);

		long date_firstLaunch = prefs.getLong("date_firstlaunch", 0);
		// Zero means no first launch is stored yet, so the current time is saved once and kept
		// from then on.
		if (date_firstLaunch == 0) {
			date_firstLaunch = System.currentTimeMillis();
			editor.putLong("date_firstlaunch", date_firstLaunch);
		}
		editor.commit();

		// Both gates must pass: with the first launch four days ago, the sixth call still returns
		// here and the seventh shows the dialog. The 1000L factor makes the day span a long.
		if (launch_count < LAUNCHES_UNTIL_PROMPT
				|| System.currentTimeMillis() < date_firstLaunch + DAYS_UNTIL_PROMPT * 24 * 60 * 60 * 1000L) {
			return;
		}

		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setTitle("Rate");
		builder.setMessage("If you enjoy this app, please take a moment to rate it. Thanks for your support!");
		builder.setPositiveButton("Rate",
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						context.startActivity(new Intent(Intent.ACTION_VIEW,
								Uri.parse("market://details?id=" + context.getPackageName())));
						editor.putBoolean("dontshowagain", true);
						editor.commit();
						dialog.dismiss();
					}
				});
		builder.setNeutralButton("Remind me later",
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
		builder.setNegativeButton("No, thanks",
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						editor.putBoolean("dontshowagain", true);
						editor.commit();
						dialog.dismiss();
					}
				});
		builder.create().show();
	}
}
