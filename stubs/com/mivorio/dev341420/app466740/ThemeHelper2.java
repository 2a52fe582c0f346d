// Stand-in for the launch tracker (a rate-me / launch counter SDK) that each list screen calls once
// at the end of onCreate. No such service is available, so it does nothing.
package com.mivorio.dev341420.app466740;

import android.app.Activity;

final class ThemeHelper2 {

	private ThemeHelper2() {
	}

	static void apply(Activity activity) {
	}
}
