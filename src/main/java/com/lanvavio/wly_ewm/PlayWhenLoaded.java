package com.lanvavio.wly_ewm;

import android.media.SoundPool;

/**
 * Plays a sound pool's sample once it has loaded. Loading is asynchronous, so a sample played
 * straight after load is not heard.
 */
class PlayWhenLoaded implements SoundPool.OnLoadCompleteListener {
	@Override
	public void onLoadComplete(SoundPool soundPool, int sampleId, int status) {
		soundPool.play(sampleId, 1, 1, 0, 0, 1);
	}
}
