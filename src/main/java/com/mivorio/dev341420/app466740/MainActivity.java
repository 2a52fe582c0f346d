package com.mivorio.dev341420.app466740;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.actionbarsherlock.app.SherlockListActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;

/**
 * The launcher screen: lists the podcasts of UiHelper's registry by title and opens the chosen
 * podcast's list screen. Home on a list screen leads back here.
 */
public class MainActivity extends SherlockListActivity {

	private static final int ABOUT_DIALOG_ID = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		String[] titles = new String[UiHelper.ACTIVITY_CLASS_NAMES.length];
		for (int i = 0; i < titles.length; i++) {
			titles[i] = UiHelper.getActivityTitle(this, i);
		}
		setListAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, titles));
	}

	@Override
	protected void onListItemClick(ListView list, View view, int position, long id) {
		// By class name, so this screen does not depend on the list screens' classes.
		Intent intent = new Intent();
		intent.setClassName(this, UiHelper.ACTIVITY_CLASS_NAMES[position]);
		startActivity(intent);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		UiHelper.addCommonMenuItems(getSupportMenuInflater(), menu, true);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		return UiHelper.handleMenuItem(this, item) || super.onOptionsItemSelected(item);
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		if (id == ABOUT_DIALOG_ID) {
			return AboutDialogHelper.createAboutDialog(this);
		}
		return super.onCreateDialog(id);
	}
}
