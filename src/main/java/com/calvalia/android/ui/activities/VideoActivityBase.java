/*
 * Plays a local media file chosen by a subclass, with an overlay control bar that shows progress
 * and time and seeks on touch. Playback starts in playPlayer, which launches a VideoThread. The
 * thread builds a Music player from a file under an "ichannel" folder, seeks by percent and tracks
 * analytics. It then starts or pauses playback on the UI thread and begins a one-second time
 * refresh loop. The player field is shared by that thread and the UI thread, and onDestroy and the
 * thread lock on the activity so a player built during destruction is still released.
 * setVideoControl must run before playback, because stopping, toggling and the thread all touch
 * the control view.
 */
package com.calvalia.android.ui.activities;

import android.app.Dialog;
import android.content.Context;
import android.content.res.Configuration;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.PowerManager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.calvalia.android.Constants;
import com.calvalia.android.bl.AnalitycsBl;
import com.calvalia.android.model.Node;
import com.calvalia.android.util.AppPlayerListener;
import com.calvalia.android.util.DialogCreator;
import com.calvalia.android.util.Music;
import com.calvalia.android.util.Utils;
import com.wbcapp.android.R;

import java.io.File;

public abstract class VideoActivityBase extends BaseActivity implements MediaPlayer.OnErrorListener, MediaPlayer.OnCompletionListener, AppPlayerListener {
	/**
	 * The last VideoThread started. onDestroy interrupts it, and the running thread reads this
	 * field under the activity lock before it touches the UI.
	 */
	private VideoThread thread;
	private SurfaceView surfaceView;
	/**
	 * Written by VideoThread and read on the UI thread, hence volatile; null whenever nothing is
	 * loaded.
	 */
	protected volatile Music player;
    private ImageView pauseBtn;
    private TextView time;
    private TextView timeLeft;
    protected View videoControl;
    private View videoProgress;
    /**
     * Seek track width in pixels for portrait; the next field holds the landscape width. Both stay
     * 0 until calcPlayingTimeControlW has measured them.
     */
    private int playingTimeControlW;
    private int playingTimeControlWInHorizontalView;
    /**
     * Left offset of the track, subtracted from touch x before the track position is turned into a
     * percent.
     */
    private int playingTimeControlX;
    /**
     * Layout id given to setVideoControl; it selects which width formula calcPlayingTimeControlW
     * uses.
     */
    private int videoControlLayout;
    protected boolean isMusicVideoControl;
    
    /**
     * Position saved in onPause as a percent of the duration (0 to 100); 0 means there is nothing
     * to restore.
     */
    private int pauseCurrentPosition;
    
    private boolean isVideoControlAdded;
    
    private static final int MILISEC_SECOND = 1000;
    private static final int SECONDS_IN_MINUTE = 60;
    private static final int TRACK_TIME_PERIOD = 1000;
    
    /**
     * Runs the setTime refresh loop; it is cleared whenever playback stops.
     */
    private Handler timeHandler = new Handler();
    
    private ImageView image;
    
    private String title = "";
    
    protected boolean isHorizontalView;
    private boolean isTrailer;
	
	private static final int HIDE_CONTROL_BAR_DELAY = 5000;
	
	/**
	 * Holds the pending auto-hide of the control bar.
	 */
	private Handler hideControlBar = new Handler();
	
    /**
     * Any orientation other than portrait is treated as landscape.
     */
    protected void handleLandscapeOrientation(Configuration newConfig) {	
		final int orientation = newConfig.orientation;
		if (orientation != Configuration.ORIENTATION_PORTRAIT) {
			//move to landscape
			isHorizontalView = true;
			View view = findViewById(R.id.video_package_info_tab);
	        if (view != null) {
	        	view.setVisibility(View.GONE);
	        }
	        view = findViewById(R.id.list);
	        if (view != null) {
	        	view.setVisibility(View.GONE);
	        }
	        final RelativeLayout surfaceLayout = (RelativeLayout) findViewById(R.id.surfaceLayout);
	        final LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT);
	        surfaceLayout.setLayoutParams(params);
	        // The player resizes after the next layout pass, once the new layout params have been
	        // applied.
	        changeVideoSize();
		} else {
			//move to portrait
			isHorizontalView = false;
			// The info tab and list are shown again only once the video has been received.
			if (isVideoReceived()) {
				View view = findViewById(R.id.video_package_info_tab);
		        if (view != null) {
		        	view.setVisibility(View.VISIBLE);
		        }
		        view = findViewById(R.id.list);
		        if (view != null) {
		        	view.setVisibility(View.VISIBLE);
		        }
			}
			
	        final DisplayMetrics displaymetrics = new DisplayMetrics();
	        getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
	        // The surface height is the screen width times the fixed height-to-width ratio,
	        // truncated to whole pixels.
	        final int videoH = (int) (displaymetrics.widthPixels * Constants.ServerImageSizeRatio.VIDEO_H_TO_W_RATIO);
	        final RelativeLayout surfaceLayout = (RelativeLayout) findViewById(R.id.surfaceLayout);
	        final LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
	                        LinearLayout.LayoutParams.FILL_PARENT, videoH);
	        surfaceLayout.setLayoutParams(params);
	        changeVideoSize();
		}
    }
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
	}

    /**
     * Keeps only the last path segment of url, so "a/b/clip.mp4" maps to clip.mp4 inside the
     * ichannel folder of app storage. The folder is created on every call if it is missing.
     */
    public static File getFileOnSdcard(final Context context, final String url) {
    	final File extStorageDirectory = new File(Utils.getStorage(context) + "/ichannel/");
    	extStorageDirectory.mkdirs();
    	
    	// validate url
    	String validUrl = (url == null ? "" : url);  //NON-NLS
    	return new File(extStorageDirectory, new File(validUrl).getName());
    }
    
    /**
     * Same mapping under external storage. This is the folder VideoThread reads when isTrailer is
     * set.
     */
    public static File getTrailerFileOnSdcard(final Context context, final String url) {
    	final File extStorageDirectory = new File(Utils.getExternalStorage() + "/ichannel/");
    	extStorageDirectory.mkdirs();
    	
    	// validate url
    	String validUrl = (url == null ? "" : url);  //NON-NLS
    	return new File(extStorageDirectory, new File(validUrl).getName());
    }
    
    @Override
    public void onResume() {
    	super.onResume();
    	
    	// Zero means nothing was saved, so a clip paused at its very start is not restored. onPause
    	// released the player; it is rebuilt paused and without a second analytics hit, then the
    	// saved value is cleared.
    	if (pauseCurrentPosition != 0 && player == null) {
    		playPlayer(pauseCurrentPosition, true, true);
    		pauseCurrentPosition = 0;
    	}
    }
    
    @Override
    public void onPause() {
    	super.onPause();
    	final PowerManager powermanager = (PowerManager) getSystemService(Context.POWER_SERVICE);
    	
    	// Reset first, so a position from an earlier pause is never restored after a pause that
    	// saved nothing.
    	pauseCurrentPosition = 0;
    	// Audio keeps playing while the screen is off; in every other case the player is released.
    	if (player != null && (!isAudio() || powermanager.isScreenOn())) {
    		// remember the position in percent of the duration
    		pauseCurrentPosition = (player.getCurrentPosition() * 100) / player.getDuration();
    		stopPlayer();
    	}
    }
    
    @Override
    protected void showLoadingVideoDialog() {
    	final Dialog dialog = DialogCreator.showLoadingDialog(this);
        getAppDialogManager().addDialog(Constants.DialogTypes.LOADING_VIDEO_DIALOG, dialog);	
    }
    
    @Override
    protected void hideLoadingVideoDialog() {
    	getAppDialogManager().cancelDialog(Constants.DialogTypes.LOADING_VIDEO_DIALOG);
    }
    
    @Override
    protected void setViews() {
    	super.setViews();
    	surfaceView = (SurfaceView) findViewById(R.id.surfaceView);
    	pauseBtn = (ImageView) findViewById(R.id.pauseBtn);
    }
    
    @Override
    protected void setActions() {
    	super.setActions();
    	if (surfaceView != null) {
	        surfaceView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					playOrPause();
				}
			});
    	}
    	if (isMusicVideoControl) {
    		findViewById(R.id.play).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					playOrPause();
				}
			});
    	}
    }
    
    protected void playOrPause() {
    	if (player != null) {
    		// 1. we must turn pause mode when player playing
    		// 2. we must show control bar when player not showing
    		if (player.isPlaying()) {
    			hideControlBar.removeCallbacksAndMessages(null);
    			// While playing, the first tap only reveals a hidden bar and restarts its hide
    			// timer; a tap with the bar visible pauses.
    			if (videoControl.getVisibility() == View.GONE) {
    	    		videoControl.setVisibility(View.VISIBLE);
    	    		handleVideoControlHidden(false);
    	    		hideControlBarAfterFewSeconds();
    			} else {
	    			player.pause();
	    			
	    			// The position is reported in whole seconds.
	    			AnalitycsBl.pausedInVideo(this, getVideoNode(), getVideoName(), player.getCurrentPosition() / MILISEC_SECOND);
	    			
	    			setVisibleToPauseBtn(true);
    			}
    		} else {
    			// A paused player resumes in place, but a null player is rebuilt through a new
    			// thread from the start.
    			playPlayerDirectly();
    		}
    	} else {
    		playPlayer();
    	}
    }
    
    /**
     * @return video node
     */
    abstract Node getVideoNode();
    /**
     * @return video url
     */
    abstract String getVideoUrl();
    /**
     * @return video name
     */
    abstract String getVideoName();
    /**
     * @return true if playible is audio or false if playible is video
     */
    abstract boolean isAudio();
    /**
     * @return video image url
     */
    abstract String getImageUrl();
    /**
     * @return is video received
     */
    protected abstract boolean isVideoReceived();
    
    @Override
    protected void onDestroy() {
    	super.onDestroy();
    	Log.e("ichannelsports", "onDestroy");//NON-NLS//NON-NLS
    	
    	// Pairs with VideoThread's synchronized block. Either the thread sees the interrupt and
    	// releases its own player, or it has already set player, which is disposed below.
    	synchronized (this) {
	    	if (thread != null) {
	    		thread.interrupt();
	    	}
    	}
    	
    	if (player != null) {
    		player.dispose();
	        player = null;
	        // handleStopPlayer needs videoControl to be inflated already.
	        handleStopPlayer();
    	}
    }
    
    public boolean isPlaying() {
    	return player != null ? player.isPlaying() : false;
    }
    
    public void changeVideoSize() {
    	final RelativeLayout surfaceLayout = (RelativeLayout) findViewById(R.id.surfaceLayout);
    	if (surfaceLayout != null) {
    		// One-shot listener that removes itself after the first layout, so the player resizes
    		// to the surface's new size only once.
    		surfaceLayout.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
    	        @Override
    	        public void onGlobalLayout() {
    	        	
    	        	if (player != null) {
    	        		player.changeVideoSize();
    	        	}
    	        	surfaceLayout.getViewTreeObserver().removeGlobalOnLayoutListener(this);
    	        }
    	    });
    		// Shows the bar and schedules its hide; any exception here, for example before the bar
    		// is inflated, is ignored so the resize above still takes effect.
    		try {
    		videoControl.setVisibility(View.VISIBLE);
    		handleVideoControlHidden(false);
    		hideControlBarAfterFewSeconds();
	        } catch (Exception e) {}
    	}
    }
    
    private void calcPlayingTimeControlW() {
    	// Measured only once, after the bar has been laid out, because a value of 0 means not yet
    	// measured.
    	if (playingTimeControlW == 0) {
    		final RelativeLayout layout = (RelativeLayout) findViewById(R.id.surfaceLayout);
    		videoControl.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
    	        @SuppressWarnings("deprecation")
				@Override
    	        public void onGlobalLayout() {
    	        	DisplayMetrics displaymetrics = new DisplayMetrics();
    		        getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
    		        
    		        int tempW = 0;
    		        if (videoControlLayout == R.layout.video_control) {
    		        	playingTimeControlX = videoProgress.getLeft();
    		        	// Each formula gives a negative amount of fixed-width content, which is
    		        	// added to the screen side below.
    		        	tempW = -findViewById(R.id.lockRotationBtn).getWidth() 
    		        			- findViewById(R.id.shareBtn).getWidth() 
    		        			- getResources().getDimensionPixelSize(R.dimen.video_progress_w);
    		        } else if (videoControlLayout == R.layout.music_video_control) {
    		        	playingTimeControlX = 0;
    		        	tempW = -videoProgress.getWidth() - timeLeft.getWidth() -time.getWidth();
    		        } else {
    		        	playingTimeControlX = videoProgress.getLeft();
    		        	tempW = -getResources().getDimensionPixelSize(R.dimen.Layout_Padding_Large) * 2 - 
    		        			getResources().getDimensionPixelSize(R.dimen.video_progress_w);
    		        }
    		        
    		        // In landscape the height is the portrait width, so the two measurements are
    		        // swapped to keep each field tied to its own orientation.
    		        if (isHorizontalView) {
    		        	playingTimeControlW = displaymetrics.heightPixels + tempW;
    		        	playingTimeControlWInHorizontalView = displaymetrics.widthPixels + tempW;
    		        } else {
    		        	playingTimeControlWInHorizontalView = displaymetrics.heightPixels + tempW;
    		        	playingTimeControlW = displaymetrics.widthPixels + tempW;
    		        }
        			
                    videoControl.getViewTreeObserver().removeGlobalOnLayoutListener(this);
    	        }
    	    });
    	}
    }
    
    /**
     * Inflates and attaches the bar only on the first call; later calls only record the layout id
     * and refresh the time text.
     */
    protected void setVideoControl(int resource) {
    	videoControlLayout = resource;
    	if (!isVideoControlAdded) {
	    	videoControl = LayoutInflater.from(this).inflate(resource, null, false);
	    	RelativeLayout surfaceLayout = (RelativeLayout) findViewById(R.id.surfaceLayout);
	    	RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
	    	lp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
	    	surfaceLayout.addView(videoControl, lp);
	    	// Hidden until the player starts.
	    	videoControl.setVisibility(View.GONE);
	    	videoProgress = findViewById(R.id.videoProgress);
	    	time = (TextView) findViewById(R.id.time);
	    	if (isMusicVideoControl) {
	    		timeLeft = (TextView) findViewById(R.id.timeleftBtn);
	    	}
	    	isVideoControlAdded = true;
	    	
	    	View viewForVideoProgress;
	    	if (resource == R.layout.video_control) {
	    		viewForVideoProgress = videoControl;
	    	} else if (resource == R.layout.music_video_control) {
	    		// The music layout takes touches on its gradient strip, and the other layouts take
	    		// them on the whole bar.
	    		viewForVideoProgress = (findViewById(R.id.black_gradient_music_time_control));
	    	} else {
	    		viewForVideoProgress = videoControl;
	    	}
	    	
	    	viewForVideoProgress.setOnTouchListener(new View.OnTouchListener() {
				
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					if (event.getAction() == MotionEvent.ACTION_DOWN) {
						rewindPlayer(event.getX());
					}
					// Every touch is consumed, and only ACTION_DOWN seeks.
					return true;
				}
			});
    	}
    	setTime(false);
    }
    
    /**
     * Example: playingTimeControlX 40, width 600 and a tap at 340 give x 300, which is 50 percent.
     * Taps outside the track are ignored.
     */
    private void rewindPlayer(float xClick) {
    	float x = xClick - playingTimeControlX;
    	
    	// check limits
    	if (x < 0 || x > (isHorizontalView ? playingTimeControlWInHorizontalView : playingTimeControlW)) {
    		return;
    	}
    	
    	int percent = (int)((x * 100) / (isHorizontalView ? playingTimeControlWInHorizontalView : playingTimeControlW));
    	
    	if (player != null) {
    		// seekTo gets a percent here, as it does in VideoThread. A stopped player resumes, and
    		// a missing one is built to start at that percent.
    		player.seekTo(percent);
    		if (!player.isPlaying()) {
    			playPlayerDirectly();
    		}
    	} else {
    		playPlayer(percent);
    	}
    }
    
    @Override
    public boolean onError(MediaPlayer mp, int whatError, int extra) {
        // Also called by VideoThread with a null player and -1 codes when creating the player
        // fails.
        stopPlayer();
        Log.e("ichannelsports", "VideoPackageInfoActivity onError whatError:" + whatError + " extra:" + extra);//NON-NLS
        return false;
    }
    
    public void playPlayer() {
        playPlayer(0);
    }
    
    public void playPlayer(int percentStart) {
    	playPlayer(percentStart, false, false);
    }
    
    /**
     * Each call creates a new thread and replaces the field. isPause loads and seeks without
     * starting playback, and isNoSendAnalitycs skips the play tracking.
     */
    public void playPlayer(int percentStart, boolean isPause, boolean isNoSendAnalitycs) {
    	onPlayerPreparePlayStarted();
    	
        thread = new VideoThread();
        thread.setPercentStart(percentStart);
        thread.setPause(isPause);
        thread.setNoSendAnalitycs(isNoSendAnalitycs);
        thread.start();
    }
    
    public void stopPlayer() {
    	// With no player this only clears the loop, resets the time display to zero and notifies
    	// the subclass.
    	timeHandler.removeCallbacksAndMessages(null);
    	if (player != null) {
	    	player.dispose();
	        player = null;
	        handleStopPlayer();
    	}
    	setTime(false);
    	onPlayerStopped();
    }
    
    @Override
    public void onCompletion(MediaPlayer mp) {
        stopPlayer();
        // Shows the cover image again once playback ends.
        if (image != null) {
        	image.setVisibility(View.VISIBLE);
        }
    }
    
	private class VideoThread extends Thread {
		
		private int percentStart;
		private boolean isPause;
		private boolean isNoSendAnalitycs;

		public VideoThread() {
			super();
		}

		@Override
		public void run() {
			// Runs off the UI thread, and first releases any earlier player.
			if (player != null) {
         	   player.dispose();
         	   player = null;
            }
            
			image = (ImageView) findViewById(R.id.videoImage);
			// The cover image's visibility is saved so a failed load can restore it.
			final int visible = image.getVisibility();
			
            try {
            	final String fileName;
            	// The trailer path matches getTrailerFileOnSdcard, and the other path matches
            	// getFileOnSdcard.
            	if (isTrailer) {
            		fileName = Utils.getExternalStorage() + "/ichannel/" + new File(getVideoUrl()).getName();
                } else {
                	fileName = Utils.getStorage(VideoActivityBase.this) + "/ichannel/" + new File(getVideoUrl()).getName();
                }
            	
                player = new Music(VideoActivityBase.this, fileName, surfaceView, VideoActivityBase.this, VideoActivityBase.this);
                
                // The seek happens before analytics and before any UI work, so playback begins at
                // the requested percent.
                player.seekTo(percentStart);
                if (!isNoSendAnalitycs) {
	                if (isAudio()) {
	                	AnalitycsBl.trackAudio(VideoActivityBase.this, getVideoNode(), getVideoName());
	                } else {
	                	AnalitycsBl.trackVideo(VideoActivityBase.this, getVideoNode(), getVideoName());
	                }
                }
                synchronized (VideoActivityBase.this) {
	                // Reads the field, so it is the latest started thread that is tested for
	                // interruption.
	                if (!thread.isInterrupted()) {
		                runOnUiThread(new Runnable() {
		                    @Override
		                    public void run() {
		                    	// Audio keeps the cover image visible, and video hides it so the
		                    	// surface shows.
		                    	if (!isAudio()) {
			                    	image.setVisibility(View.GONE);
		                    	} else {
		                    		image.setVisibility(View.VISIBLE);
		                    	}
		                    	if (isPause) {
		                    		setVisibleToPauseBtn(true);
		                    	} else {
		                    		playPlayerDirectly();
		                    	}
		                    	videoControl.setVisibility(View.VISIBLE);
		                    	// The track can only be measured once the bar is visible and laid
		                    	// out.
		                    	calcPlayingTimeControlW();
		                    	onPlayerStarted();
		                    	// Starts the one-second refresh loop.
		                    	setTime(true);
		                    }
		                });
	                } else if (player != null) {
	                	// onDestroy found no player yet, so the one just built is released here.
	                	player.dispose();
	                	player = null;
	                }
                }
            } catch (final Exception e) {
				// On failure the image visibility is restored and onError is reused to stop and
				// reset the controls.
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						if (visible == View.VISIBLE) {
							image.setVisibility(View.VISIBLE);
						}
						onError(null, -1, -1);
					}
				});
            	Log.e("ichannelsports", "VideoPackageInfoActivity create player for url: " + getVideoUrl(), e);//NON-NLS//NON-NLS
            }
        }
		
		public void setPercentStart(int percentStart) {
			this.percentStart = percentStart;
		}
		public void setPause(boolean isPause) {
			this.isPause = isPause;
		}
		public boolean isNoSendAnalitycs() {
			return isNoSendAnalitycs;
		}
		public void setNoSendAnalitycs(boolean isNoSendAnalitycs) {
			this.isNoSendAnalitycs = isNoSendAnalitycs;
		}
	}
	
	public int getDuration() {
		return player != null ? player.getDuration() : 0;
	}
	
	/**
	 * Example: 125000 ms is 125 s, which gives "02:05". Minutes are not capped, so 6000 s gives
	 * "100:00".
	 */
	protected String getFormattedTime(int duration) {
		final int durationAllSec = duration / MILISEC_SECOND;
            	
    	String durationMin = "" + durationAllSec / SECONDS_IN_MINUTE; //NON-NLS
    	String durationSec = "" + (durationAllSec - (durationAllSec / SECONDS_IN_MINUTE) * SECONDS_IN_MINUTE); //NON-NLS
    	
    	if (durationMin.length() == 0) {
    		durationMin = "00"; //NON-NLS
    	} else if (durationMin.length() == 1) {
    		durationMin = "0" + durationMin; //NON-NLS
    	}
    	if (durationSec.length() == 0) {
    		durationSec = "00"; //NON-NLS
    	} else if (durationSec.length() == 1) {
    		durationSec = "0" + durationSec; //NON-NLS
    	}
    	return durationMin + ":" + durationSec; //NON-NLS
	}
	
	/**
	 * Hook called on every refresh with the current position in ms; it does nothing by default.
	 */
	protected void checkCaption(int currentDuration) {
		
	}
	
	/**
	 * With isRunNextSetTime set, this reschedules itself every TRACK_TIME_PERIOD ms, but only
	 * while videoProgress exists.
	 */
	private void setTime(boolean isRunNextSetTime) {
		int duration = 0;
		int currentDuration = 0;
		int leftMargin = 0;
		if (player != null) {
			duration = player.getDuration();
			currentDuration = player.getCurrentPosition();
			if (duration != 0) {
				// The long cast keeps width times position in ms from overflowing an int. Example:
				// width 600, position 30000 and duration 120000 give a margin of 150.
				leftMargin = (int) (((long) (isHorizontalView ? playingTimeControlWInHorizontalView : playingTimeControlW) * currentDuration) 
						/ duration);
			}
		}
		if (videoProgress != null) {
			RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams)(videoProgress.getLayoutParams());
			layoutParams.setMargins(leftMargin, 0, 0, 0);
			videoProgress.setLayoutParams(layoutParams);
			
			if (isMusicVideoControl) {
				final View gradientProgress = findViewById(R.id.light_gradient_music_time_control);
				final RelativeLayout.LayoutParams layoutParams1 = (RelativeLayout.LayoutParams) (gradientProgress.getLayoutParams());
				layoutParams1.width = isHorizontalView ? playingTimeControlWInHorizontalView : playingTimeControlW;
				// The light gradient spans the track, with its right margin at the width minus the
				// progress, so 600 - 150 = 450 in the example.
				layoutParams1.setMargins(0, 0, (isHorizontalView ? playingTimeControlWInHorizontalView : playingTimeControlW) - leftMargin, 0); 
				gradientProgress.setLayoutParams(layoutParams1);
				timeLeft.setText(getFormattedTime(duration));
				// Shows the remaining time with a leading minus sign; timeLeft shows the total.
				time.setText("-" + getFormattedTime(duration - currentDuration)); //NON-NLS
				
			} else {
				// The video layout shows the title and then "mm:ss / mm:ss".
				time.setText(title + " " + getFormattedTime(currentDuration) + " / " + getFormattedTime(duration)); //NON-NLS
			}
			
			if (isRunNextSetTime) {
				timeHandler.postDelayed(new Runnable() {
					@Override
					public void run() {
						setTime(true);
					}
				}, TRACK_TIME_PERIOD);
			}
			
			checkCaption(currentDuration);
		}
	}
	
	/**
	 * Hook that receives true when the bar is auto-hidden and false when it is shown or playback
	 * stops.
	 */
	protected void handleVideoControlHidden(boolean isHidden) {

	}
	
	private void handleStopPlayer() {
		// Both handlers are cleared, so neither a refresh nor a hide fires after a stop.
		timeHandler.removeCallbacksAndMessages(null);
		setVisibleToPauseBtn(false);
		videoControl.setVisibility(View.GONE);
		hideControlBar.removeCallbacksAndMessages(null);
		handleVideoControlHidden(false);
	}
	
	private void hideControlBarAfterFewSeconds() {
		// Each call queues another hide, and playOrPause clears pending ones first. The visibility
		// check keeps the hook from firing when the bar is already hidden.
		hideControlBar.postDelayed(new Runnable() {
			@Override
			public void run() {
				if (videoControl.getVisibility() == View.VISIBLE) {
					videoControl.setVisibility(View.GONE);
					handleVideoControlHidden(true);
				}
			}
		}, HIDE_CONTROL_BAR_DELAY);
	}
	
	private void playPlayerDirectly() {
		if (player != null) {
			// Also restarts the hide timer and swaps the button to its playing state.
			player.play();
			hideControlBarAfterFewSeconds();
			setVisibleToPauseBtn(false);
		} else {
			// player is not created yet, retry later
			new Handler().postDelayed(new Runnable() {
				@Override
				public void run() {
					playPlayerDirectly();
				}
			}, 200);
		}
	}

	private void setVisibleToPauseBtn(boolean isVisible) {
		if (isMusicVideoControl) {
			final ImageView play = (ImageView) findViewById(R.id.play);
			// In the music layout true shows the play icon and false the pause icon; the video
			// layout toggles a separate overlay button.
			play.setImageDrawable(getResources().getDrawable(!isVisible ? R.drawable.btn_pause : R.drawable.btn_small_play));
		} else {
			pauseBtn.setVisibility(isVisible ? View.VISIBLE : View.GONE);
		}
	}
	
	@SuppressWarnings("unused")
	public String getVideoTitle() {
		return title;
	}
	
	/**
	 * The title is prefixed to the time text in the video layout.
	 */
	public void setVideoTitle(String title) {
		this.title = title;
	}

	public boolean isTrailer() {
		return isTrailer;
	}

	/**
	 * Must be set before playPlayer, because it chooses external storage for the file path.
	 */
	public void setTrailer(boolean isTrailer) {
		this.isTrailer = isTrailer;
	}
}
