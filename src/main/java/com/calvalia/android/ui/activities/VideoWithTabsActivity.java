/*
 * Base screen for playing a video with the app's tab bar, a favourite toggle, a difficulty bar and
 * a rating popup; subclasses provide the node being shown through getCurrentNode. An in-app
 * billing helper is created in onCreate, gets first claim on activity results and is disposed in
 * onDestroy. The view fields are null until setViews runs, so setActions, checkInterviewPackage,
 * setFavorite and openRating need it to have run first. A rating chosen in the popup is stored
 * locally, sent to the server, and the node is then fetched again so the shown average and count
 * come from the server.
 */
package com.calvalia.android.ui.activities;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.calvalia.android.App;
import com.calvalia.android.Constants;
import com.calvalia.android.bl.VideoFilesManager;
import com.calvalia.android.model.Node;
import com.calvalia.android.model.TaskResult;
import com.calvalia.android.services.BaseTask;
import com.calvalia.android.services.OnTaskCompleteListener;
import com.calvalia.android.services.tasks.GetNodeTask;
import com.calvalia.android.services.tasks.SaveRatingTask;
import com.calvalia.android.ui.AppTabs;
import com.calvalia.android.ui.TabsImplementor;
import com.calvalia.android.util.iab.IabHelper;
import com.wbcapp.android.R;

import java.util.concurrent.ExecutionException;

public abstract class VideoWithTabsActivity extends VideoActivityBase
		implements TabsImplementor {

	protected RelativeLayout difficultyBarText;
	protected AppTabs appTabs;
	protected ToggleButton btnFavorite;
	protected PopupWindow popupRating;
	protected RatingBar ratingBar;
	protected TextView ratedUsers;
	protected TextView likesNumber;
	protected TextView viewed;
	private TextView yourRating;
	protected View difficultyBar;
	/**
	 * Set true when the rating popup is shown and set false 100 ms after it is dismissed.
	 */
	private boolean isPopupShowing = false;
	protected IabHelper iabHelper;

	/**
	 * Prefix for the label showing the user's own stored rating; RATE_IT is shown when there is
	 * none.
	 */
	private static final String YOUR_RATING_IS = "Your rating is: ";
	private static final String RATE_IT = "Rate it";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Each activity instance gets its own helper built from the billing key; onDestroy
		// disposes it and nulls the field.
		iabHelper = new IabHelper(this, Constants.Billing.BILLING_KEY);
		iabHelper.enableDebugLogging(false);
	}

	/**
	 * A null node is treated like a ratio of 0, which hides both the bar and its caption;
	 * otherwise the cover over the bar is sized once layout has run.
	 */
	protected void checkInterviewPackage(Node node) {
		int difficultyRatio = 0;
		if (node != null) {
			difficultyRatio = node.getDifficultyRatio();
		}
		if (difficultyRatio == 0) {
			difficultyBar.setVisibility(View.GONE);
			difficultyBarText.setVisibility(View.GONE);
		} else {
			difficultyBar.setVisibility(View.VISIBLE);
			difficultyBarText.setVisibility(View.VISIBLE);

			final View rainbowRatio = findViewById(R.id.rainbowRatio);
			final View rainbowBg = findViewById(R.id.rainbowBg);

			// Widths are not known until layout, so sizing waits for a global layout pass.
			ViewTreeObserver vto = difficultyBar.getViewTreeObserver();
			final int difficultyRatioFinal = difficultyRatio;
			vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
				@Override
				public void onGlobalLayout() {
					// At 100 the whole bar shows, so the cover is hidden instead of given zero
					// width.
					if (difficultyRatioFinal == 100) {
						rainbowBg.setVisibility(View.GONE);
					} else {
						rainbowBg.setVisibility(View.VISIBLE);

						// Cover the part of the rainbow above the difficulty ratio, from the right edge
						RelativeLayout.LayoutParams llp = new RelativeLayout.LayoutParams(
								rainbowRatio.getWidth() - rainbowRatio.getWidth()
										* difficultyRatioFinal / 100,
								rainbowRatio.getHeight());
						llp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
						rainbowBg.setLayoutParams(llp);
					}
					// Removing the listener makes the sizing run once; left in place it would
					// reset the layout params on every later layout pass.
					difficultyBar.getViewTreeObserver()
							.removeGlobalOnLayoutListener(this);
				}
			});
		}
	}

	/**
	 * Prefers the node at the manager's current index; -1 means no current asset, so it falls back
	 * to getCurrentNode, and if that is also null the toggle keeps its state.
	 */
	protected void setFavorite(VideoFilesManager videoFilesManager) {
		int assetCurrentIndex = videoFilesManager.getAssetCurrentIndex();
		if (assetCurrentIndex != -1) {
			Node currentNode = videoFilesManager.getNodeVideoList().get(
					assetCurrentIndex);
			btnFavorite.setChecked(currentNode.isFavorite());
		} else {
			if (getCurrentNode() != null) {
				btnFavorite.setChecked(getCurrentNode().isFavorite());
			}
		}
	}

	protected abstract Node getCurrentNode();

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Disposal errors are only logged so they cannot break destruction.
		try {
			if (iabHelper != null) {
				iabHelper.dispose();
				iabHelper = null;
			}
		} catch (Exception e) {
			Log.e("ichannelsports", "iabHelper", e);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// The billing helper handles the result when it returns true; only otherwise, or after it
		// is disposed, does the base class see it.
		if (iabHelper == null
				|| !iabHelper.handleActivityResult(requestCode, resultCode,
						data)) {
			super.onActivityResult(requestCode, resultCode, data);
		}
	}

	@Override
	protected void setViews() {
		super.setViews();
		appTabs = new AppTabs(this, this);
		appTabs.setViews();

		btnFavorite = (ToggleButton) findViewById(R.id.heart);
		ratingBar = (RatingBar) findViewById(R.id.ratingBar);
		difficultyBar = findViewById(R.id.rainbow);
		difficultyBarText = (RelativeLayout) findViewById(R.id.raibowText);
		ratedUsers = (TextView) findViewById(R.id.usersNumber);
		likesNumber = (TextView) findViewById(R.id.likesNumber);
		viewed = (TextView) findViewById(R.id.viewed);
		yourRating = (TextView) findViewById(R.id.yourRating);
	}

	@Override
	protected void setActions() {
		super.setActions();
		// Returning true consumes every touch, so the bar itself never changes; only the release
		// opens the popup.
		ratingBar.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_UP) {
					openRating();
				}
				return true;
			}
		});
	}

	/**
	 * Builds a popup as tall as the tab anchor and places it over that anchor; the popup's bar
	 * starts from the stored rating, and a user change updates the label, local store, count and
	 * server.
	 */
	protected void openRating() {
		LayoutInflater inflater = LayoutInflater.from(this);
		View view = inflater.inflate(R.layout.popup_user_rating, null);

		// The now-playing tab is the anchor when present; otherwise the info tab is used.
		View anchor = findViewById(R.id.nowPlayingTab);
		if (anchor == null) {
			anchor = findViewById(R.id.infoTab);
		}
		popupRating = new PopupWindow(view, LinearLayout.LayoutParams.MATCH_PARENT, anchor.getHeight(), true);
		popupRating.setAnimationStyle(R.style.CommentsAnimation);
		// The background drawable together with setOutsideTouchable lets a touch outside the popup
		// dismiss it.
		popupRating.setBackgroundDrawable(new BitmapDrawable());
		popupRating.setOutsideTouchable(true);
		popupRating.setOnDismissListener(new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {
				// State is cleared 100 ms after dismissal rather than at once.
				new Handler().postDelayed(new Runnable() {
					@Override
					public void run() {
						isPopupShowing = false;
						popupRating = null;
					}
				}, 100);
			}
		});

		final RatingBar rating = (RatingBar) view.findViewById(R.id.rating);
		final TextView ratingText = (TextView) view.findViewById(R.id.userRating);
		// "?" stays when there is no current node or the stored rating is -1, meaning the user has
		// not rated it.
		ratingText.setText("?");
		if (getCurrentNode() != null) {
			final int nodeRating = App.getInstance()
					.getRatingForNode(getCurrentNode());
			if (nodeRating != -1) {
				rating.setRating(nodeRating);
				ratingText.setText("" + nodeRating);
			}
			rating.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {
				@Override
				public void onRatingChanged(RatingBar ratingBar, float rating,
						boolean fromUser) {
					final Node currentNode = getCurrentNode();
					// fromUser filters out programmatic changes, so only a user's choice is saved.
					if (currentNode != null && fromUser) {
						currentNode.setRated(true);
						ratingText.setText("" + (int) rating);
						yourRating.setText(YOUR_RATING_IS + (int) rating);
						App.getInstance().addRatedNode(currentNode,
								(int) rating);
						// nodeRating was read when the popup opened; -1 means no stored rating
						// then, so the shown rater count grows by one.
						if (nodeRating == -1) {
							currentNode.setRatingCount(currentNode
									.getRatingCount() + 1);
							ratedUsers.setText(""
									+ currentNode.getRatingCount());
						}
						SaveRatingTask task = new SaveRatingTask(
								VideoWithTabsActivity.this, currentNode, rating);
						// After the save finishes, the node is fetched again so the average and
						// rater count reflect the server's values.
						getTaskManager().executeTask(task,
								new OnTaskCompleteListener() {
									@Override
									public void onTaskComplete(BaseTask task) {
										GetNodeTask getTask = new GetNodeTask(
												VideoWithTabsActivity.this,
												currentNode.getId(), -1, false,
												true, false, true);
										getTaskManager().executeTask(getTask,
												new OnTaskCompleteListener() {
													@Override
													public void onTaskComplete(
															BaseTask task) {
														// An error result or a failed get leaves the model
														// and display as they were; exceptions are only
														// printed.
														try {
															TaskResult<Node> result = ((GetNodeTask) task)
																	.get();
															if (!result
																	.isError()) {
																Node node = result
																		.getResult();
																currentNode.setRating(node.getRating());
																currentNode.setRatingCount(node.getRatingCount());
																// Updates the screen's own rating bar, not the
																// popup's, hence the qualified field.
																VideoWithTabsActivity.this.ratingBar.setRating(node.getRating());
																ratedUsers.setText(""
																		+ node.getRatingCount());
															}
														} catch (InterruptedException
																| ExecutionException e) {
															e.printStackTrace();
														}
													}
												}, null);
									}
								}, null);
					}
				}
			});
		}

		// location[1] is the anchor's y on screen; with TOP gravity the popup's top edge lands on
		// the anchor.
		int[] location = new int[2];
		anchor.getLocationOnScreen(location);

		popupRating.showAtLocation(anchor, Gravity.TOP, 0, location[1]);
		isPopupShowing = true;
	}

	@Override
	public void nodeReceived(Node node) {
		super.nodeReceived(node);
		final int nodeRating = App.getInstance().getRatingForNode(node);
		if (nodeRating != -1) {
			yourRating.setText(YOUR_RATING_IS + +nodeRating);
		} else {
			yourRating.setText(RATE_IT);
		}
	}

	@Override
	protected void setContentView() {
		// Same layout as WithTabsActivity.
		setContentView(R.layout.activity_video_package);
	}

	public AppTabs getAppTabs() {
		return appTabs;
	}

	public void setAppTabs(AppTabs appTabs) {
		this.appTabs = appTabs;
	}
}
