/*
 * Searches the server for items at one menu level and lists the results, opening or deleting them
 * on tap. levelType comes from the launching intent. A keyboard search or Enter stores the query
 * and calls refresh, which runs SearchFromServerTask; its result comes back through
 * handleTaskResult into setData. In the two video-manager levels the list shows assets, otherwise
 * nodes, and appOnClick, delete and handleAssetDownloadedRemoved all index into whichever list
 * setData used. Node clicks may first run CheckPurchaseTask, whose result returns through
 * handleTaskResult to openVideo.
 */
package com.calvalia.android.ui.activities;

import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.calvalia.android.Constants;
import com.calvalia.android.adapters.AssetsAdapter;
import com.calvalia.android.adapters.NodeAdapter;
import com.calvalia.android.model.Asset;
import com.calvalia.android.model.Node;
import com.calvalia.android.model.SearchResult;
import com.calvalia.android.model.TaskResult;
import com.calvalia.android.model.TaskResultInfo;
import com.calvalia.android.services.tasks.CheckPurchaseTask;
import com.calvalia.android.services.tasks.DeleteDownloadedVideoTask;
import com.calvalia.android.services.tasks.SearchFromServerTask;
import com.calvalia.android.ui.AppOnClickListener;
import com.calvalia.android.ui.DeleteListener;
import com.wbcapp.android.R;

import java.util.List;

public class SearchActivity extends BaseActivity implements AppOnClickListener, DeleteListener {
	
	/**
	 * Last query passed to performSearch; it stays null until the first search and is reused by
	 * refresh.
	 */
	private String mSearch;
	/**
	 * Node results of the last search; list positions in appOnClick index into this when the level
	 * is not a video manager.
	 */
	private List<Node> searchResult;
	/**
	 * Asset results of the last search, used by the video-manager levels;
	 * handleAssetDownloadedRemoved removes entries from it in place.
	 */
	private List<Asset> assetsSearchResult;
	private int levelType;
	private EditText searchET;
	/**
	 * Set only when assets are shown, so handleAssetDownloadedRemoved can refresh it; null before
	 * the first asset search.
	 */
	private AssetsAdapter adapter;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Falls back to the networks level when the launching intent carries no level extra.
		levelType = getIntent().getIntExtra("com.calvalia.android.intent.action.SEARCH_LEVEL", Constants.Menu.Ids.NETWORKS);
	}

	@Override
	public void handleErrorTaskResult(TaskResult taskResult) {
		super.handleErrorTaskResult(taskResult);
		taskResult.getResult();
		Class<?> taskClass = null;
		TaskResultInfo info = taskResult.getInfo();
		if (info != null) {
			taskClass = info.getTaskClass();
		}
		// Only search failures get a connection-error toast; other failed tasks are left to the
		// base handling above.
		if (SearchFromServerTask.class.equals(taskClass)) {
			Toast.makeText(this, getString(R.string.lbl_connection_error), Toast.LENGTH_LONG).show();
		}
	}

	@Override
	public void handleTaskResult(TaskResult taskResult) {
		Class<?> taskClass = null;
		TaskResultInfo info = taskResult.getInfo();
		if (info != null) {
			taskClass = info.getTaskClass();
		}
		if (SearchFromServerTask.class.equals(taskClass)) {
			// The cast relies on SearchFromServerTask delivering a SearchResult; both lists are
			// kept so setData can pick one by level.
			SearchResult searchResultObj = (SearchResult) taskResult.getResult();
			searchResult = searchResultObj.getNodes();
			assetsSearchResult = searchResultObj.getAssets();
			setData();
		} else if (CheckPurchaseTask.class.equals(taskClass)) {
			// The purchase check returns the node it was started with, so the original click can
			// finish here.
			Node node = (Node) taskResult.getResult();
			openVideo(node);
		}
	}
	
	private void openVideo(Node node) {
		// Opens the node if either purchase check passes; otherwise a not-purchased message is
		// shown.
		if (VideoPackageInfoActivity.isPurchased(node, true) || VideoPackageInfoActivity.isPurchased(node, false)) {
			openActivity(node);
		} else {
			VideoPackageInfoActivity.showMessagePackageIsNotPurshased(this);
		}
	}

	@Override
	protected void setViews() {
		super.setViews();
		searchET = (EditText)findViewById(R.id.searchET);
	}
	
	@Override
	protected void setActions() {
		super.setActions();
		// Tapping the clear icon on the right side of the field empties it.
		searchET.setOnTouchListener(new RightDrawableOnTouchListener(searchET) {
	        @Override
	        public boolean onDrawableTouch(final MotionEvent event) {
	            searchET.setText("");
	            // Returning false lets the EditText still handle the event, but as a cancel, so
	            // the clearing tap does not act as a normal press in the field.
	            event.setAction(MotionEvent.ACTION_CANCEL);
	            return false;
	        }
		});
		searchET.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				boolean handled = false;
			    // A null event comes from an IME action; with a key event only the down press
			    // counts, so one Enter press searches once, not on both down and up.
			    if (event == null || event.getAction() == KeyEvent.ACTION_DOWN) {
			        // When the event is null, any action id triggers the search, not only
			        // IME_ACTION_SEARCH.
			        if (actionId == EditorInfo.IME_ACTION_SEARCH 
			        		|| event == null 
			                || event.getKeyCode() == KeyEvent.KEYCODE_ENTER) {
			        	performSearch(v.getText().toString());
			            handled = true;
			        }
			    }
			    return handled;
            }
		});
	}
	
	private void performSearch(String search) {
		mSearch = search;
		refresh();
	}
	
	@Override
	protected void refresh() {
		// Queries shorter than three characters are rejected: "ab" shows the toast, while "abc"
		// starts a search with the current level and the inherited parentId.
		if (mSearch == null || mSearch.length() < 3) {
			Toast.makeText(this, R.string.minimum_search_query_length, Toast.LENGTH_LONG).show();
		} else {
			SearchFromServerTask task = new SearchFromServerTask(this, mSearch, levelType, parentId);
			getTaskManager().executeTask(task, this, null);
		}
	}

	@Override
	protected void setContentView() {
		setContentView(R.layout.activity_search);
	}
	
	
	private void setData() {
		// Both video-manager levels list assets; only the edit level passes this activity as
		// DeleteListener and uses the editable row layout.
		if (levelType == Constants.Menu.Ids.VIDEO_MANAGER 
				|| levelType == Constants.Menu.Ids.EDIT_VIDEO_MANAGER) {
			DeleteListener listener = null;
			if (levelType == Constants.Menu.Ids.EDIT_VIDEO_MANAGER) {
				listener = this;
			}
			adapter = new AssetsAdapter(this, assetsSearchResult, 
					levelType == Constants.Menu.Ids.EDIT_VIDEO_MANAGER ? R.layout.edit_list_item_with_subtitle : R.layout.list_item_with_subtitle, listener, this);
			adapter.setHideOrderIcon(true);
			if (levelType == Constants.Menu.Ids.EDIT_VIDEO_MANAGER
					|| levelType == Constants.Menu.Ids.VIDEO_MANAGER) {
				adapter.setSetAssetType(true);
			}
			getListView().setAdapter(adapter);
		} else {
			// The node adapter is kept local, so the adapter field keeps its last asset adapter or
			// stays null.
			NodeAdapter adapter = new NodeAdapter(this, searchResult, R.layout.list_item_with_subtitle, true, this);
			getListView().setAdapter(adapter);
		}
	}

	@Override
	public void appOnClick(int position, View nodeListItem) {
		if (levelType == Constants.Menu.Ids.VIDEO_MANAGER || levelType == Constants.Menu.Ids.EDIT_VIDEO_MANAGER) {
			// Position indexes the asset list because setData showed assets for these levels.
			VideoManagerActivityBase.openAsset(this, assetsSearchResult.get(position));
		} else {
			Node node = searchResult.get(position);
			// Type 10 nodes that are not single videos need a purchase check. If the purchase
			// state was already received, openVideo decides at once; otherwise CheckPurchaseTask
			// fetches it and handleTaskResult continues.
			if (node.getType() == 10 && !node.isSingleVideo()) {
				if (node.isPurchasedReseived()) {
					openVideo(node);
				} else {
					CheckPurchaseTask task = new CheckPurchaseTask(this, node);
					getTaskManager().executeTask(task, this, null);
				}
			} else {
				openActivity(node);
			}
		}
	}
	
	/**
     * Touch listener that reports touches on the right compound drawable of a TextView,
     * so the owner can react to them in {@link #onDrawableTouch(MotionEvent)}.
     */
    public abstract class RightDrawableOnTouchListener implements View.OnTouchListener {
        /**
         * Right compound drawable captured at construction; null when the view had none, which
         * disables the listener.
         */
        Drawable drawable;
        /**
         * Extra pixels of tolerance added around the drawable's hit area.
         */
        private int fuzz = 10;

        public RightDrawableOnTouchListener(TextView view) {
            super();
            final Drawable[] drawables = view.getCompoundDrawables();
            // getCompoundDrawables returns left, top, right and bottom, so index 2 is the right
            // one.
            if (drawables != null && drawables.length == 4)
                this.drawable = drawables[2];
        }

        /* (non-Javadoc)
         * @see android.view.View.OnTouchListener#onTouch(android.view.View, android.view.MotionEvent)
         */
        @Override
        public boolean onTouch(final View v, final MotionEvent event) {
            if (event.getAction() == MotionEvent.ACTION_DOWN && drawable != null) {  
                final int x = (int) event.getX();
                final int y = (int) event.getY();
                final Rect bounds = drawable.getBounds();
                // The hit area runs from width minus drawable width minus fuzz to width minus
                // right padding plus fuzz. For example, width 400, drawable 48 and padding 16 give
                // x from 342 to 394, with y inside the padded height widened by fuzz.
                if (x >= (v.getWidth() - bounds.width() - fuzz) && x <= (v.getWidth() - v.getPaddingRight()
                        + fuzz)
                        && y >= (v.getPaddingTop() - fuzz) && y <= ((v.getHeight() - v.getPaddingBottom()) + fuzz)) {
                    return onDrawableTouch(event);
                }
            }
            // Touches outside the area, actions other than down, and views without a drawable are
            // not consumed.
            return false;
        }

        public abstract boolean onDrawableTouch(final MotionEvent event);

    }
    
    @Override
    public int getSelectedViewIndex() {
    	// No selected view is tracked on this screen, so the index is always 0 and
    	// setSelectedViewIndex ignores its arguments.
    	return 0;
    }
    
    @Override
    public void setSelectedViewIndex(int selectedViewID, View v) {
    	
    }

	@Override
	public void delete(long id, boolean isSD) {
		// Deletion is only offered in the edit level; other levels ignore the call.
		if (levelType == Constants.Menu.Ids.EDIT_VIDEO_MANAGER) {
			Asset asset = null;
			for (Asset assetTemp : assetsSearchResult) {
				// An asset matches when the id agrees and its HD flag is the opposite of isSD: id
				// 7 with isSD true matches asset 7 whose isHD() is false. Only the first match is
				// deleted, and no match does nothing.
				if (assetTemp.getId() == id && assetTemp.isHD() != isSD) {
					asset = assetTemp;
					break;
				}
			}
			if (asset != null) {
				DeleteDownloadedVideoTask task = new DeleteDownloadedVideoTask(this, asset, isSD);
				getTaskManager().executeTask(task, this, null);
			}
			
		}
	}

	@Override
	protected void handleAssetDownloadedRemoved(long assetId, boolean isSd) {
		if (levelType == Constants.Menu.Ids.EDIT_VIDEO_MANAGER 
				|| levelType == Constants.Menu.Ids.VIDEO_MANAGER) {
			// Removes the first asset matching the id and quality, using the same isHD() != isSd
			// rule as delete.
			for (Asset assetTemp : assetsSearchResult) {
				if (assetTemp.getId() == assetId && assetTemp.isHD() != isSd) {
					assetsSearchResult.remove(assetTemp);
					if (adapter != null) {
						adapter.notifyDataSetChanged();
					}
					// Leaving the loop right after remove is needed, because continuing a for-each
					// over a list just modified would throw ConcurrentModificationException.
					break;
				}
			}
		}
	}

}
