package com.smart.mobile.controlcenterlib.slideup;

import android.content.Context;
import android.media.AudioManager;
import android.view.KeyEvent;

/**
 * Sends transport commands to whichever player currently owns the media keys.
 */
public class MediaManager {

	/**
	 * Presses and releases the media key for the command: "previous", "next", "play" or "pause".
	 * Any other command is ignored.
	 */
	public static void sendCommand(Context context, String command) {
		// Any other command, null included, returns before the audio service is looked up.
		int keyCode;
		if ("previous".equals(command)) {
			keyCode = KeyEvent.KEYCODE_MEDIA_PREVIOUS;
		} else if ("next".equals(command)) {
			keyCode = KeyEvent.KEYCODE_MEDIA_NEXT;
		} else if ("play".equals(command)) {
			keyCode = KeyEvent.KEYCODE_MEDIA_PLAY;
		} else if ("pause".equals(command)) {
			keyCode = KeyEvent.KEYCODE_MEDIA_PAUSE;
		} else {
			return;
		}
		AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
		// A down and then an up are sent, so the player receives one whole key press, as from a
		// headset button.
		audioManager.dispatchMediaKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, keyCode));
		audioManager.dispatchMediaKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, keyCode));
	}
}
