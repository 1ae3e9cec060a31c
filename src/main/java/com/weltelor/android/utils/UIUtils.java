/*
 * Static UI helpers: a shared click throttle, toast shortcuts, and a MaterialDialog prompt builder
 * that askForPermission uses to open this app's system settings page.
 */
package com.weltelor.android.utils;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Toast;

import me.drakeet.materialdialog.MaterialDialog;

public class UIUtils {
	public static final int MIN_CLICK_DELAY_TIME = 1000;
	/**
	 * Static, so the throttle window is shared by every caller in the process.
	 */
	private static long lastClickTime = 0;

	/**
	 * With lastClickTime 5000, a call at 5600 (gap 600) returns true and leaves the time
	 * unchanged; a call at 6200 (gap 1200) returns false and records 6200. A gap of zero or less
	 * also counts as not fast.
	 */
	public static boolean isFastDoubleClick() {
		long currentTime = System.currentTimeMillis();
		long timeD = currentTime - lastClickTime;
		if (0 < timeD && timeD < MIN_CLICK_DELAY_TIME) {
			return true;
		}
		lastClickTime = currentTime;
		return false;
	}

	public static void showToastMessage(Context ctx, String msg) {
		Toast toast = Toast.makeText(ctx, msg, Toast.LENGTH_LONG);
		toast.show();
	}

	public static void showToastMessageShortly(Context ctx, String msg) {
		Toast toast = Toast.makeText(ctx, msg, Toast.LENGTH_SHORT);
		toast.show();
	}

	/**
	 * Title, message and each button are added only when their text is non-null; each button runs
	 * the caller's listener, if any, and then dismisses the dialog.
	 */
	public static void showPromptDialog(Context context, String title, String message, final String approveButtonText, String cancelButtonText,
			final OnClickListener cancelButtonClickListener, final OnClickListener approveButtonClickListener, boolean isCanceledOnTouchOutside) {
		final MaterialDialog dialog = new MaterialDialog(context);
		dialog.setCanceledOnTouchOutside(isCanceledOnTouchOutside);
		if (title != null) {
			dialog.setTitle(title);
		}

		if (message != null) {
			dialog.setMessage(message);
		}

		if (approveButtonText != null) {
			dialog.setPositiveButton(approveButtonText, new OnClickListener() {
				@Override
				public void onClick(View v) {
					if (approveButtonClickListener != null) {
						approveButtonClickListener.onClick(v);
					}
					dialog.dismiss();
				}
			});
		}

		if (cancelButtonText != null) {
			dialog.setNegativeButton(cancelButtonText, new OnClickListener() {
				@Override
				public void onClick(View v) {
					if (cancelButtonClickListener != null) {
						cancelButtonClickListener.onClick(v);
					}
					dialog.dismiss();
				}
			});

		}
		dialog.show();
	}

	public static void askForPermission(final Context context, String message) {
		// Shows only a confirm button and cannot be closed by touching outside, so confirming is
		// the only way to close it.
		UIUtils.showPromptDialog(context, "提示", message, "确定", null, null, new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
				// The "package:" URI makes the settings screen open the details page for this app.
				intent.setData(Uri.parse("package:" + context.getPackageName()));
				context.startActivity(intent);
			}
		}, false);
	}
}
