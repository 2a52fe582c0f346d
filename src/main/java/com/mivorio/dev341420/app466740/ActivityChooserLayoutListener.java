/*
 * Keeps a popup in step with whether the view is on screen: on each global layout pass, and only
 * while view.c() is true, it dismisses view.f() when the view is hidden or shows it when visible.
 */
package com.mivorio.dev341420.app466740;

import android.view.ViewTreeObserver;

  final class ActivityChooserLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener
  {
    final ActivityChooserView view;

    ActivityChooserLayoutListener( final ActivityChooserView _view )
    {
      view = _view;
    }

    public final void onGlobalLayout()
    {
      if ( view.c() )
      {
        if ( !view.isShown() )
        {
          view.f().dismiss();
        }
        else
        {
          view.f().show();
          // The field a is optional, so the visibility callback is skipped when it is null.
          if ( view.a != null )
            view.a.subUiVisibilityChanged( true );
        }
      }
    }
  }
