/*
 * Vibrates and, when the ringer is in normal mode, also plays a raw sound resource at low volume;
 * silent and vibrate modes get only the vibration.
 */
package com.ixnezo.utils;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.media.AudioManager;
import android.media.MediaPlayer;

import java.io.IOException;

public class PlayVoiceUtil
{
	public static void PlayVoice(Context context, int vibrateMs, int resId)
	{
		AudioManager audioService = (AudioManager) context.getSystemService(
				Context.AUDIO_SERVICE);
		if (audioService.getRingerMode() == AudioManager.RINGER_MODE_NORMAL) {
			VibratorUtil.Vibrate(context, vibrateMs);
			startMediaPlayer(context, resId);
		}
		else
		{
			VibratorUtil.Vibrate(context, vibrateMs);
		}
	}

	private static void startMediaPlayer(Context context, int resId)
	{
		// A fresh MediaPlayer is made on every call and set to one tenth volume. If setup throws
		// IOException, the player is released and nothing plays.
		MediaPlayer mediaPlayer = null;
		if (mediaPlayer == null)
		{
			mediaPlayer = new MediaPlayer();
			mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
			mediaPlayer.setOnCompletionListener(beepListener);

			AssetFileDescriptor file = context.getResources().openRawResourceFd(
					resId);
			try {
				mediaPlayer.setDataSource(file.getFileDescriptor(),
						file.getStartOffset(), file.getLength());
				file.close();
				mediaPlayer.setVolume(0.1f, 0.1f);
				mediaPlayer.prepare();
			} catch (IOException e) {
				mediaPlayer.release();
				mediaPlayer = null;
			}
		}
		if (mediaPlayer != null) {
			mediaPlayer.start();
		}
	}

	/**
	 * Releases each player when its sound ends, so overlapping calls each free their own player.
	 */
	private static final MediaPlayer.OnCompletionListener beepListener = new MediaPlayer.OnCompletionListener() {
		@Override
		public void onCompletion(MediaPlayer mediaPlayer) {
			mediaPlayer.release();
		}
	};
}
