/*
 * Shows the notify-device animation: it inflates the layout, keeps the GIF view, and loads the GIF
 * resource on every resume.
 */
package com.galmevo.rf.freedompaster;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.ixnezo.view.GifMovieView;
import com.galmevo.airplug.R;

public class NotifyDevFragment extends Fragment {
	GifMovieView gifView;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_notify_dev, container, false);
		gifView = (GifMovieView) view.findViewById(R.id.gif_view_notify_dev);
		return view;
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// Posting queues the load on the view's UI message queue, so it runs after the current
		// resume pass.
		gifView.post(new Runnable() {
			@Override
			public void run() {
				gifView.setMovieResource(R.drawable.air_plug_match_notify_dev);
			}
		});
	}
}
