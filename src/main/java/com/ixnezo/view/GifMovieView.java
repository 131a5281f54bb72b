/*
 * Draws a Movie at the frame matching the time elapsed since playback began, then asks for another
 * frame while not paused. movieStart anchors the clock and pausedTime holds the current offset in
 * the loop, so pausing freezes that offset and resuming back-dates the anchor. Layout asks for the
 * movie's natural size plus padding and drawing scales it to fit.
 */
package com.ixnezo.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Movie;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.View;

/**
 * Plays an animated GIF (a Movie) in a loop, scaled to fit the view and centred.
 */
public class GifMovieView extends View {
	private static final int DEFAULT_FRAME_MS = 1000;

	private Movie movie;
	/**
	 * Zero means not started yet; the first drawn frame sets it.
	 */
	private long movieStart = 0;
	/**
	 * The time within the loop shown last; while playing it is refreshed on every draw, not only
	 * on pause.
	 */
	private int pausedTime = 0;
	private boolean paused = false;

	public GifMovieView(Context context) {
		super(context);
		// Movie draws only in software.
		setLayerType(View.LAYER_TYPE_SOFTWARE, null);
	}

	public GifMovieView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setLayerType(View.LAYER_TYPE_SOFTWARE, null);
	}

	public void setMovieResource(int resId) {
		// Replaces the movie and restarts from its first frame.
		setMovie(Movie.decodeStream(getResources().openRawResource(resId)));
	}

	public void setMovie(Movie movie) {
		this.movie = movie;
		movieStart = 0;
		pausedTime = 0;
		requestLayout();
		invalidate();
	}

	public void setPaused(boolean paused) {
		// Only a switch from paused to playing moves the anchor; a repeated call changes nothing.
		if (this.paused && !paused) {
			// go on from the frame it stopped at
			movieStart = SystemClock.uptimeMillis() - pausedTime;
		}
		this.paused = paused;
		invalidate();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		if (movie == null) {
			super.onMeasure(widthMeasureSpec, heightMeasureSpec);
			return;
		}
		setMeasuredDimension(resolveSize(movie.width() + getPaddingLeft() + getPaddingRight(), widthMeasureSpec),
				resolveSize(movie.height() + getPaddingTop() + getPaddingBottom(), heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		if (movie == null || movie.width() == 0 || movie.height() == 0) {
			return;
		}
		if (!paused) {
			long now = SystemClock.uptimeMillis();
			if (movieStart == 0) {
				movieStart = now;
			}
			// A movie that reports no duration, such as a single frame, loops over one second so
			// the modulo never divides by zero.
			int duration = movie.duration() > 0 ? movie.duration() : DEFAULT_FRAME_MS;
			// Duration 800 with 2100 ms elapsed shows frame time 500.
			pausedTime = (int) ((now - movieStart) % duration);
		}
		movie.setTime(pausedTime);
		float w = getWidth() - getPaddingLeft() - getPaddingRight();
		float h = getHeight() - getPaddingTop() - getPaddingBottom();
		// The smaller ratio keeps the aspect; a 200 by 100 box and a 50 by 50 movie give scale 2,
		// a 100 by 100 picture 50 px in from the left.
		float scale = Math.min(w / movie.width(), h / movie.height());
		canvas.save();
		canvas.translate(getPaddingLeft() + (w - movie.width() * scale) / 2, getPaddingTop() + (h - movie.height() * scale) / 2);
		canvas.scale(scale, scale);
		movie.draw(canvas, 0, 0);
		canvas.restore();
		if (!paused) {
			// Only a playing movie asks for the next frame, so a paused one costs nothing.
			postInvalidateOnAnimation();
		}
	}
}
