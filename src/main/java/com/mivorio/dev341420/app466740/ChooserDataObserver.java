/*
 * Forwards change and invalidation events to the matching notify calls on view.b, after the base
 * DataSetObserver handling.
 */
package com.mivorio.dev341420.app466740;

import android.database.DataSetObserver;

final class ChooserDataObserver extends DataSetObserver
{
	ChooserDataObserver(ActivityChooserView view)
	{
		this.view = view;
	}

	@Override
	public final void onChanged()
	{
		super.onChanged();
		view.b.notifyDataSetChanged();
	}

	@Override
	public final void onInvalidated()
	{
		super.onInvalidated();
		view.b.notifyDataSetInvalidated();
	}

	final ActivityChooserView view;
}
