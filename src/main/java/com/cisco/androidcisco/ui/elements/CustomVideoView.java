/*
 * Wraps VideoView's start and pause so that one optional listener, set through
 * setPlayPauseListener, hears of each call after the player has acted. Only the last listener set
 * is kept, and a null one silences both events.
 */
package com.cisco.androidcisco.ui.elements;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.VideoView;

/**
 * A VideoView that reports play and pause, also those started from its MediaController.
 */
public class CustomVideoView extends VideoView {

	public interface PlayPauseListener {
		void onPlay();

		void onPause();
	}

	private PlayPauseListener mListener;

	public CustomVideoView(Context context) {
		super(context);
	}

	public CustomVideoView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setPlayPauseListener(PlayPauseListener listener) {
		mListener = listener;
	}

	@Override
	public void start() {
		// The parent call comes first, so onPlay runs once playback has been asked to begin.
		super.start();
		if (mListener != null) {
			mListener.onPlay();
		}
	}

	@Override
	public void pause() {
		super.pause();
		if (mListener != null) {
			mListener.onPause();
		}
	}
}
