package com.dordetia.utils;

import android.app.AlertDialog;
import android.content.Context;
import android.view.View;

/**
 * Builds AlertDialog.Builder instances that show a given view.
 */
public class DialogBuilderFactory {

	/**
	 * theme 0 keeps the context's default dialog theme.
	 */
	public static AlertDialog.Builder createBuilder(Context context, int theme, View view) {
		AlertDialog.Builder builder = theme == 0 ? new AlertDialog.Builder(context)
				: new AlertDialog.Builder(context, theme);
		if (view != null) {
			builder.setView(view);
		}
		return builder;
	}
}
