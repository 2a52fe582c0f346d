package com.mivorio.dev341420.app466740;

import android.content.Context;
import android.media.AudioManager;

/**
 * Receives the Audio Focus call backs and forwards them to a callback.
 */
public final class AudioFocusHelper implements AudioManager.OnAudioFocusChangeListener {

	AudioManager audioManager;
	FocusCallback callback;

	public AudioFocusHelper(Context context, FocusCallback callback) {
		super();
		
		// This object is the focus listener for both request and abandon, so the same instance
		// must be used for both.
		this.audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
		this.callback = callback;
	}

	/** Wrapper for abandoning audio focus */
	public final boolean abandonFocus() {
		// Both wrappers return true only when the result equals AUDIOFOCUS_REQUEST_GRANTED.
		return AudioManager.AUDIOFOCUS_REQUEST_GRANTED == audioManager.abandonAudioFocus(this);
	}

	/** Wrapper for requesting audio focus on the music stream */
	public final boolean requestFocus(int durationHint) {
		return AudioManager.AUDIOFOCUS_REQUEST_GRANTED == audioManager.requestAudioFocus(this, AudioManager.STREAM_MUSIC, durationHint);
	}

	/** Manages audio focus */
	@Override
	public final void onAudioFocusChange(int focusChange) {
		// Changes are dropped when no callback is set. Permanent and transient loss both mean
		// stop. Only can-duck loss passes true, and any other value is ignored.
		if (callback != null) {
			switch (focusChange) {
				case AudioManager.AUDIOFOCUS_GAIN:
					callback.onFocusGained();
					break;
				case AudioManager.AUDIOFOCUS_LOSS:
				case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
					// Lost focus and can't keep playing
					callback.onFocusLost(false);
					break;
				case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK:
					// Lost focus for a short time, but it's ok to keep playing at an attenuated level
					callback.onFocusLost(true);
					break;
				default:
					break;
			}
		}
	}
}
