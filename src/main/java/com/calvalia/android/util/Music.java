/*
 * Wraps a single MediaPlayer for one local file, optionally drawing video on a SurfaceView. The
 * constructor wires the listeners, sets the source and prepares synchronously, so the other
 * methods work on a prepared player. The display is attached at once when the surface already
 * exists, otherwise later through surfaceCreated, and it is dropped when the surface goes.
 * changeVideoSize resizes the SurfaceView whenever the player reports a video size. dispose must
 * come last, since it releases the player.
 */
package com.calvalia.android.util;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.PowerManager;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;

import java.io.IOException;

/**
 * Plays a downloaded video or audio file with MediaPlayer, showing video on the given SurfaceView.
 * The player is prepared in the constructor (call it off the main thread); completion and errors
 * go to the given listeners. Positions and durations are in milliseconds.
 */
public class Music implements SurfaceHolder.Callback {

	private final MediaPlayer mediaPlayer;
	private final SurfaceView surfaceView;

	public Music(Context context, String fileName, SurfaceView surfaceView,
			MediaPlayer.OnCompletionListener onCompletionListener,
			MediaPlayer.OnErrorListener onErrorListener) throws IOException {
		this.surfaceView = surfaceView;
		mediaPlayer = new MediaPlayer();
		mediaPlayer.setOnCompletionListener(onCompletionListener);
		mediaPlayer.setOnErrorListener(onErrorListener);
		mediaPlayer.setOnVideoSizeChangedListener(new MediaPlayer.OnVideoSizeChangedListener() {
			@Override
			public void onVideoSizeChanged(MediaPlayer mp, int width, int height) {
				changeVideoSize();
			}
		});
		mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
		// Audio goes on playing while the screen is off.
		mediaPlayer.setWakeMode(context, PowerManager.PARTIAL_WAKE_LOCK);
		mediaPlayer.setDataSource(fileName);
		if (surfaceView != null) {
			SurfaceHolder holder = surfaceView.getHolder();
			holder.addCallback(this);
			if (holder.getSurface() != null && holder.getSurface().isValid()) {
				mediaPlayer.setDisplay(holder);
			}
		}
		mediaPlayer.prepare();
	}

	public void play() {
		mediaPlayer.start();
	}

	public void pause() {
		mediaPlayer.pause();
	}

	public boolean isPlaying() {
		return mediaPlayer.isPlaying();
	}

	public int getCurrentPosition() {
		return mediaPlayer.getCurrentPosition();
	}

	public int getDuration() {
		return mediaPlayer.getDuration();
	}

	/**
	 * @param percent position as a percentage of the duration
	 */
	public void seekTo(int percent) {
		// The long product keeps long files from overflowing int: a 200000 ms duration at 25
		// percent seeks to 50000 ms.
		mediaPlayer.seekTo((int) ((long) getDuration() * percent / 100));
	}

	/**
	 * Fits the video into the SurfaceView's parent, keeping the video's aspect ratio.
	 */
	public void changeVideoSize() {
		if (surfaceView == null) {
			return;
		}
		int videoW = mediaPlayer.getVideoWidth();
		int videoH = mediaPlayer.getVideoHeight();
		View parent = (View) surfaceView.getParent();
		int w = parent.getWidth();
		int h = parent.getHeight();
		// A zero means the video size is not known yet or the parent is not laid out yet, and it
		// would divide by zero below.
		if (videoW == 0 || videoH == 0 || w == 0 || h == 0) {
			return;
		}
		ViewGroup.LayoutParams lp = surfaceView.getLayoutParams();
		// Cross-multiplying compares aspect ratios without division: a 1920 x 1080 video in a 1000
		// x 1000 parent is wider, so it gets width 1000 and height 1000 * 1080 / 1920 = 562.
		if ((long) videoW * h > (long) videoH * w) {
			lp.width = w;
			lp.height = (int) ((long) w * videoH / videoW);
		} else {
			lp.width = (int) ((long) h * videoW / videoH);
			lp.height = h;
		}
		surfaceView.setLayoutParams(lp);
	}

	public void dispose() {
		if (surfaceView != null) {
			// The callback is removed before release, so a later surface event cannot reach the
			// released player.
			surfaceView.getHolder().removeCallback(this);
		}
		mediaPlayer.release();
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		mediaPlayer.setDisplay(holder);
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		// Audio goes on without a display.
		mediaPlayer.setDisplay(null);
	}
}
