/*
 * Receives focus changes; onFocusLost gets true when playback may continue ducked.
 */
package com.mivorio.dev341420.app466740;

public interface FocusCallback {

	public void onFocusGained();
	
	public void onFocusLost(boolean ducked);

}
