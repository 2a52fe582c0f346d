package com.mivorio.dev341420.app466740;

import android.app.AlertDialog;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.text.Html;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.widget.TextView;

final class AboutDialogHelper {

	/**
	 * Returns a dialog that is not yet shown, so the caller must call show(). The themed context
	 * is used both to inflate the view and to build the dialog, so both pick up the same style.
	 */
	static AlertDialog createAboutDialog(Context context) {
		// Determine the about title
		String title = context.getString(R.string.about_dialog_title, context.getString(R.string.app_name));

		// Load the dialog view
		ContextThemeWrapper dialogContext = new ContextThemeWrapper(context, R.style.AboutDialog);
		View aboutView = View.inflate(dialogContext, R.layout.about_dialog, null);
		TextView dialogText;
		
		dialogText = (TextView) aboutView.findViewById(R.id.app_version);
		if (dialogText != null) {
			// Passed through Html.fromHtml so any markup in the formatted string renders as
			// styling rather than as literal tags.
			dialogText.setText(Html.fromHtml(context.getString(R.string.about_dialog_app_version, getVersionName(context))));
		}

		dialogText = (TextView) aboutView.findViewById(R.id.app_developer);
		if (dialogText != null) {
			// The name argument carries a bold tag, which only renders because the result goes
			// through Html.fromHtml.
			dialogText.setText(Html.fromHtml(context.getString(R.string.about_dialog_developed_by, "<b>Sample Developer</b>")));
			dialogText.setVisibility(View.VISIBLE);
		}

		dialogText = (TextView) aboutView.findViewById(R.id.build_version);
		if (dialogText != null) {
			dialogText.setText(context.getString(R.string.about_dialog_build_version, "4.5.1/329"));
		}

		dialogText = (TextView) aboutView.findViewById(R.id.copyright);
		if (dialogText != null) {
			dialogText.setText(context.getString(R.string.about_dialog_copyright, "2015"));
		}

		View aboutSeparator = aboutView.findViewById(R.id.about_separator);
		if (aboutSeparator != null) {
			aboutSeparator.setVisibility(View.VISIBLE);
		}

		View dialogView = aboutView.findViewById(R.id.about_mivorio);
		if (dialogView != null) {
			dialogView.setVisibility(View.GONE);
		}

		dialogView = aboutView.findViewById(R.id.mivorio_logo);
		if (dialogView != null) {
			dialogView.setVisibility(View.GONE);
		}

		dialogView = aboutView.findViewById(R.id.mivorio_banner);
		if (dialogView != null) {
			dialogView.setVisibility(View.GONE);
		}

		dialogText = (TextView) aboutView.findViewById(R.id.custom_text);
		if (dialogText != null) {
			dialogText.setVisibility(View.GONE);
		}

		AnalyticsHelper.initialize();
		dialogView = aboutView.findViewById(R.id.analytics_notice);
		if (dialogView != null) {
			dialogView.setVisibility(View.GONE);
		}
		
		// Create the about dialog
		return new AlertDialog.Builder(dialogContext)
					.setTitle(title)
					.setView(aboutView)
					.setPositiveButton(android.R.string.ok, null)
					.setIcon(R.drawable.ic_launcher_icon)
					.create();
	}

	/**
	 * Reads versionName from this app's own package info; if the package lookup fails, the empty
	 * string is returned instead.
	 */
	private static String getVersionName(Context context) {
		String version = "";
		try {
			PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_META_DATA);
			version = packageInfo.versionName;
		} catch (PackageManager.NameNotFoundException e) {
			// Ignore
		}
		return version;
	}

}
