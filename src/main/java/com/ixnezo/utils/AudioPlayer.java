/*
 * Plays PCM audio pulled from the native CLib on a background thread of the shared instance.
 * startPlaying spawns the thread for a handle; run polls CLib.ClAudioGetSound, sleeping 50 ms
 * while muted or when no sound is ready, configures the AudioTrack from the first SoundData it
 * gets and writes each buffer to it. stopPlaying sets the stop flag and interrupts the thread,
 * after which run stops and releases the track, and a later startPlaying joins that thread before
 * starting a new one.
 */
package com.ixnezo.utils;

import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;

import com.ixnezo.clib.CLib;
import com.ixnezo.clib.SoundData;

public class AudioPlayer implements Runnable
{
	private AudioTrack audioTrack;

	private int sampleRate = 8000;
	private int channelConfig = AudioFormat.CHANNEL_OUT_MONO;
	private int audioFormat = AudioFormat.ENCODING_PCM_16BIT;
	private int slave_handle = 0;
	
	private static AudioPlayer player = null;
	private volatile boolean stoping = false;
	private volatile boolean mute = false;
	private volatile boolean isInitAudioTrack = false;
	private Thread this_thread = null;
	
	public static AudioPlayer getInstance()
	{
		if(null == player)
			player = new AudioPlayer();
		return player;
	}
	
	private boolean initAudioTrack()
	{
		boolean result = true;
		int bufferSize = 0;
		bufferSize = AudioTrack.getMinBufferSize(sampleRate, channelConfig, audioFormat); 
		if(bufferSize < 0)
		{
			Log.Video.e("initAudioTrack error!");
			result = false;
		}
		else
		{
			// Raises small minimum sizes to 32768 bytes so the streaming track can absorb uneven
			// arrivals from the native side.
			if(bufferSize < 32768) bufferSize = 32768;
			audioTrack = new AudioTrack (AudioManager.STREAM_MUSIC, sampleRate, channelConfig, audioFormat,
				bufferSize, AudioTrack.MODE_STREAM);
			audioTrack.play();
		}
		return result;
	}
	
	public void startPlaying(int slave_handle)
	{
		Thread old = this_thread;
		if(old != null && stoping)
		{
			try {
				// Lets the stopped thread leave its loop and release its track first.
				old.join();
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
			}
		}
		this.slave_handle = slave_handle;
		// Cleared so the new thread reconfigures the track from its own first sound buffer.
		isInitAudioTrack = false;
		this_thread = new Thread(this);
		this_thread.start();
	}
	
	public void stopPlaying()
	{
		this.stoping = true;
		// Interrupting wakes a sleeping thread; the caught exception leads back to the loop test,
		// which now sees the stop flag.
		this_thread.interrupt();
	}
	
	public void setMute(boolean mute)
	{
		this.mute = mute;
	}
	
	public boolean getMute()
	{
		return this.mute;
	}
	
	public void setParameter(int rate, int bits, int ch)
	{
		this.sampleRate = rate;
		switch(bits)
		{
		case 8:
			this.audioFormat = AudioFormat.ENCODING_PCM_8BIT;
			break;
		case 16:
			this.audioFormat = AudioFormat.ENCODING_PCM_16BIT;
			break;
		default:
			this.audioFormat = AudioFormat.ENCODING_PCM_16BIT;
			break;
		}
		switch(ch)
		{
		case 1:
			this.channelConfig = AudioFormat.CHANNEL_OUT_MONO;
			break;
		case 2:
			this.channelConfig = AudioFormat.CHANNEL_OUT_STEREO;
			break;
		default:
			this.channelConfig = AudioFormat.CHANNEL_OUT_MONO;
			break;
		}
	}
		
	@Override
	public void run() {
		byte[] tempData = null;
		// Both flags are reset when the thread starts, so a mute set before startPlaying is
		// discarded.
		stoping = false;
		mute = false;
		while(!stoping)
		{
			SoundData d = null;
			if(mute)
			{
				try {
					Thread.sleep(50);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				continue;
			}
			d = CLib.ClAudioGetSound(this.slave_handle);
			if(d == null)
			{
				try {
					Thread.sleep(50);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				continue;
			}
			
			if(!isInitAudioTrack)
			{
				// The first buffer decides rate, sample width and channel count; later buffers
				// with other formats are written to the track unchanged.
				setParameter(d.samples, d.bits, d.channels);
				if(!initAudioTrack())
				{
					Log.Video.e("initAudioTrack error!");
					return;
				}
				isInitAudioTrack = true;
			}
				
			if(d != null && d.data != null)
			{
				tempData = d.data;
				audioTrack.write(tempData,0,tempData.length);
				// Drops the reference to the written buffer once it has been handed to the track.
				d.data = null;
			}
		}
		if(audioTrack != null)
		synchronized(this){			
			audioTrack.stop();
			audioTrack.release();
			audioTrack = null;
		}
		Log.Video.w("end playing");
	}
}
