/*
 * Loads a set of raw sounds into a new SoundPool and plays one of them by its number, with an
 * optional short vibration. Each init method picks the sounds for one kind of page and calls load,
 * which first releases any earlier pool, so only the latest set can be played. setSoundAndViabrate
 * switches sound and vibration for later calls to playSound. After release, playSound does nothing
 * until another init runs.
 */
package com.ixnezo.utils;

import android.content.Context;
import android.media.AudioManager;
import android.media.SoundPool;
import android.util.SparseIntArray;

import com.galmevo.airplug.R;

/**
 * Plays the short feedback sounds of the control pages (1 key, 2 power off, 3 power on, 4 alarm)
 * from a sound pool, and vibrates with them when vibration is on.
 */
public class SoundUtls {
	private static final int VIBRATE_MS = 50;

	private SoundPool soundPool;
	// sound number -> id in the pool
	private SparseIntArray soundIds = new SparseIntArray();
	/**
	 * Application context, kept so the vibrator can be reached without holding a page.
	 */
	private Context context;
	private boolean soundOn = true;
	private boolean viabrateOn = false;

	public void initDefaultSoundPool(Context context) {
		load(context, R.raw.beep);
	}

	public void initNormalSoundPool(Context context) {
		load(context, R.raw.beep);
	}

	public void initRCKeySoundPool(Context context) {
		load(context, R.raw.one_311);
	}

	public void initAirPlugSoundPool(Context context) {
		load(context, R.raw.air_opt, R.raw.air_power_off, R.raw.air_opt);
	}

	public void initEplugSoundPool(Context context) {
		load(context, R.raw.beep, R.raw.air_power_off, R.raw.air_opt);
	}

	public void initLedeSoundPool(Context context) {
		load(context, R.raw.beep, R.raw.air_power_off, R.raw.air_opt);
	}

	public void initAlarmSoundPool(Context context) {
		load(context, R.raw.beep, R.raw.air_power_off, R.raw.air_opt, R.raw.alarm);
	}

	/** Loads the raw sounds as numbers 1, 2, 3 ... in the order given. */
	private void load(Context context, int... raws) {
		release();
		this.context = context.getApplicationContext();
		// One stream for each loaded sound, so all of them can sound at once.
		soundPool = new SoundPool(raws.length, AudioManager.STREAM_MUSIC, 0);
		for (int i = 0; i < raws.length; i++) {
			soundIds.put(i + 1, soundPool.load(this.context, raws[i], 1));
		}
	}

	public void setSoundAndViabrate(boolean soundOn, boolean viabrateOn) {
		this.soundOn = soundOn;
		this.viabrateOn = viabrateOn;
	}

	public void playSound(int sound) {
		if (soundPool == null) {
			return;
		}
		// get gives 0 for a number that was never loaded, for example 4 after
		// initAirPlugSoundPool, and a 0 skips the sound.
		int id = soundIds.get(sound);
		if (soundOn && id != 0) {
			soundPool.play(id, 1, 1, 0, 0, 1);
		}
		// Vibration depends neither on soundOn nor on whether the number was loaded.
		if (viabrateOn) {
			VibratorUtil.Vibrate(context, VIBRATE_MS);
		}
	}

	public void release() {
		if (soundPool != null) {
			soundPool.release();
			soundPool = null;
		}
		soundIds.clear();
	}
}
