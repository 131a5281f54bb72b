/*
 * Records mono 16-bit PCM from the microphone at 8000 Hz on a background thread and passes each
 * chunk it reads to CLib.ClAudioPutSound, together with the video handle given at start.
 * startRecording stores the handle and sets the volatile flag. It then calls InitRecording, which
 * builds a fresh thread, SoundData and AudioRecord, and finally starts the thread. stopRecording
 * clears the flag, interrupts and joins the thread, and the thread stops and releases the recorder
 * itself once its loop ends.
 */
package com.ixnezo.utils;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;

import com.ixnezo.clib.CLib;
import com.ixnezo.clib.SoundData;

public class AudioRecorder 
{
	private static final int audioSource = MediaRecorder.AudioSource.MIC;
	private static final int sampleRate = 8000;
	private static final int channelConfig = AudioFormat.CHANNEL_IN_MONO;
	private static final int audioFormat = AudioFormat.ENCODING_PCM_16BIT;

	private RecordingThread thread;
	private volatile boolean isRecording = false;
	private static AudioRecorder Recorder = null;
	
	private AudioRecord audioRecord;
	
	private int audioBufSize = 0;

	private byte[] samples;
	private int bufferRead = 0;
	
	private SoundData sound_data;
	
	private int video_handle = 0;
	
	/**
	 * Created on the first call and returned unchanged afterwards, so callers share one recorder
	 * and its flag.
	 */
	public static AudioRecorder getInstance() {
        if (Recorder == null) {
            Recorder = new AudioRecorder();
        }
        return Recorder;
    }
	
	/**
	 * A new RecordingThread is created on each call because a Java Thread can only be started
	 * once.
	 */
	public void InitRecording()
	{
		thread = new AudioRecorder.RecordingThread();
		sound_data = new SoundData();
		sound_data.samples = sampleRate;
		sound_data.channels = 1;
		sound_data.bits = 16;
        
        // The buffer size comes from the platform minimum for these settings. It is
        // ERROR_BAD_VALUE when the device rejects the combination, and in that case neither
        // samples nor audioRecord is built.
        audioBufSize = AudioRecord.getMinBufferSize(sampleRate, channelConfig, audioFormat);
		
        if (audioBufSize == AudioRecord.ERROR_BAD_VALUE) {
			Log.Video.e("audioBufSize error");
		}
		else
		{
			// Raises the buffer to at least 8000 bytes, which is 4000 16-bit mono samples, or half
			// a second at 8000 Hz.
			if(audioBufSize < sampleRate)
				audioBufSize = sampleRate;

			samples = new byte[audioBufSize];
			
			audioRecord = new AudioRecord(audioSource, sampleRate, channelConfig, audioFormat, audioBufSize);
		}		
	}
	
	public void startRecording(int video_handle)
	{
		this.video_handle = video_handle;
		isRecording = true; // set the flag before starting the thread
		
		InitRecording();
		
		thread.start();
	}
	
	public void stopRecording()
	{		
		try {
			isRecording = false;
			thread.interrupt();
			thread.join();
				
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
	}
	
	public boolean isRecording()
	{
		return this.isRecording;
	}
	
	public class RecordingThread extends Thread
	{
		@Override
		public void run()
		{
			audioRecord.startRecording();
			
			// The volatile flag is read on each pass, so stopRecording's write from another thread
			// ends the loop after the current read returns.
			while (isRecording) 
			{
				bufferRead = audioRecord.read(samples, 0, audioBufSize);
				Log.Video.e("audioRecord.read = " + bufferRead);
				if(bufferRead > 0)
				{					
					// A new array sized to the bytes actually read is handed on, so the native
					// side never sees stale tail bytes: a read of 3200 gives a 3200-byte array.
					sound_data.data = new byte[bufferRead];
					
					System.arraycopy(samples, 0 , sound_data.data, 0, bufferRead);
					
					 CLib.ClAudioPutSound(video_handle, sound_data);
					 
					 sound_data.data = null;
				}
			}
			
			// Teardown runs on the recording thread after the loop, so the join in stopRecording
			// returns only after the recorder is released.
			audioRecord.stop();
			audioRecord.release();
			audioRecord = null;
			sound_data = null;
			isRecording = false;
			samples = null;
			Log.Video.w("Recorder is end.");
		}
	}

}
