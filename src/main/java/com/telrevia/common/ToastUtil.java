/*
 * Chooses between a dialog and a toast on each call; nothing is kept between calls.
 */
package com.telrevia.common;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.widget.Toast;

/**
 * Messages for the user. showMessage opens a dialog with an OK button when given an activity; any
 * other context (a dialog needs an activity window) gets a long toast instead. A null context
 * (a reply that arrived after its screen left) shows nothing.
 */
public class ToastUtil {

	public static void showMessage(String msg, Context ctx) {
		showMessage(null, msg, ctx);
	}

	public static void showMessage(String title, String msg, Context ctx) {
		if (ctx == null) {
			return;
		}
		// A finishing activity can no longer host a dialog, so it also falls through to the toast.
		// The toast uses the application context, which outlives the activity.
		if (ctx instanceof Activity && !((Activity) ctx).isFinishing()) {
			AlertDialog.Builder builder = new AlertDialog.Builder(ctx);
			if (title != null) {
				builder.setTitle(title);
			}
			builder.setMessage(msg);
			// A null listener means OK only dismisses the dialog.
			builder.setPositiveButton(android.R.string.ok, null);
			builder.show();
		} else {
			Toast.makeText(ctx.getApplicationContext(), msg, Toast.LENGTH_LONG).show();
		}
	}

	public static void showToast(String msg, Context ctx) {
		if (ctx == null) {
			return;
		}
		// Unlike showMessage, this always shows a short toast on the given context, even for an
		// activity.
		Toast.makeText(ctx, msg, Toast.LENGTH_SHORT).show();
	}
}
