/*
 * Base for screens that list category or channel nodes grouped under named tabs. When the app
 * keeps a received date for the list's type, onCreate shows the stored lists first, and
 * handleTaskResult follows that database result with a server request carrying the date. Without a
 * date, refresh() asks the server directly. A server result replaces categoryTypes, rebuilds the
 * tabs and saves the list under the 'all' key back to the database. fillTabs builds one tab per
 * map key and keeps only those tied to a menu item; setCurrentTab highlights the chosen tab and
 * calls fillTab, which subclasses override to fill the list.
 */
package com.calvalia.android.ui.activities;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.calvalia.android.App;
import com.calvalia.android.Constants;
import com.calvalia.android.model.MenuItem;
import com.calvalia.android.model.Node;
import com.calvalia.android.model.TaskResult;
import com.calvalia.android.model.TaskResultInfo;
import com.calvalia.android.services.tasks.GetNodeListByNetworksTagsFromDBTask;
import com.calvalia.android.services.tasks.GetNodeListByNetworksTagsTask;
import com.calvalia.android.services.tasks.SaveNodeListTask;
import com.wbcapp.android.R;

import java.util.Iterator;
import java.util.List;
import java.util.Map;

public abstract class CategoriesAndChannelActivityBase extends BaseActivity{
	/**
	 * Node lists keyed by tab name; each database or server result replaces the whole map, and
	 * subclasses read it when filling the list.
	 */
	protected Map<String, List<Node>> categoryTypes;
	/**
	 * Weight sum for weighted tab bars, and the tab count below which the shown tabs are stretched
	 * across the display width.
	 */
	private static final int TABS_COUNT = 3;
	private LinearLayout categoryTypesTabs;
	private boolean isFillFromserver;
	/**
	 * When true, tabs share the bar by equal weight; otherwise their labels are joined by dashes.
	 */
	protected boolean isFillTabsByW;
	/**
	 * Tab name to select while tabs are built; it is compared with the map keys, not with menu
	 * titles.
	 */
	private String startTab;
    /**
     * Menu item tagged on the selected tab; setCurrentTab uses it to find and dim the previous
     * tab.
     */
    protected MenuItem currentMenuItem;
    /**
     * Key into categoryTypes for the shown list. fillTabs resets it to null, and setCurrentTab
     * sets it only from a String tag.
     */
    protected String currentTab;
    /**
     * Handed to every load task through setSetUnselected; CategoriesActivity reads it from the
     * intent.
     */
    protected boolean isOpenedFromSettings;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// A screen opened under a parent node has no tab bar, and fillTabs never shows the bar
		// again in that case.
		if (parentId != -1) {
			findViewById(R.id.tabs).setVisibility(View.GONE);
		}
		// The stored copy is shown first when a date is kept for the list's type; else the server
		// is asked.
		int type = this instanceof CategoriesActivity ? Constants.Types.CATEGORY : this instanceof MainChannelActivity ? Constants.Types.CHANNEL : -1;
		// Any subclass other than these two passes type -1 here.
		if (getApp().getDateTypeListReceived(type) == null) {
			refresh();
		} else {
			// The stored lists are read first; their result starts the server request in
			// handleTaskResult.
			GetNodeListByNetworksTagsFromDBTask task = new GetNodeListByNetworksTagsFromDBTask(this, type, -1, false, getParentId());
			task.setSetUnselected(isOpenedFromSettings);
			task.setSetUnselectedChildren(true);
			getTaskManager().executeTask(task, CategoriesAndChannelActivityBase.this, null);
		}
		
	}
	
	@Override
	protected void refresh() {
		isFillFromserver = true;

		// Only the two known subclasses send a request; for any other subclass refresh does
		// nothing. The two branches differ only in the node type.
		if (this instanceof CategoriesActivity) {
			GetNodeListByNetworksTagsTask task;
			task = new GetNodeListByNetworksTagsTask(this, 
					Constants.Types.CATEGORY, -1, false, getParentId(), true);
			
			task.setSetUnselected(isOpenedFromSettings);
			task.setSetUnselectedChildren(true);
			
			task.setNoSaveToDB(false);
			getTaskManager().executeTask(task, CategoriesAndChannelActivityBase.this, null);
		} else if (this instanceof MainChannelActivity) {
			GetNodeListByNetworksTagsTask task;
			task = new GetNodeListByNetworksTagsTask(this, 
					Constants.Types.CHANNEL, -1, false, getParentId(), true);
			task.setSetUnselected(isOpenedFromSettings);
			task.setSetUnselectedChildren(true);
			
			task.setNoSaveToDB(false);
			getTaskManager().executeTask(task, CategoriesAndChannelActivityBase.this, null);
		}
	}
	
	@SuppressWarnings("unchecked")
	@Override
	public void handleTaskResult(TaskResult result) {
		// The base class sees the result first. The unchecked cast below requires both list tasks
		// to return a map from tab name to node list.
		super.handleTaskResult(result);
		Object resultObj = result.getResult();
		Class<?> taskClass = null;
		TaskResultInfo taskResultInfo = result.getInfo();
		
		if (taskResultInfo != null) {
			taskClass = taskResultInfo.getTaskClass();
		}
		
		// The database result is drawn at once, and a server request carrying the stored received
		// date for the type follows.
		if (GetNodeListByNetworksTagsFromDBTask.class.equals(taskClass)) {
			categoryTypes = (Map<String, List<Node>>) resultObj;
			
			fillTabs();
			
			if (this instanceof CategoriesActivity) {
				
				GetNodeListByNetworksTagsTask task;
				task = new GetNodeListByNetworksTagsTask(this,
						Constants.Types.CATEGORY, -1, false, 
						getParentId(), true);

				task.setNoSaveToDB(false);
				String date = getApp().getDateTypeListReceived(Constants.Types.CATEGORY);
				task.setDate(date);
				
				task.setSetUnselected(isOpenedFromSettings);
				getTaskManager().executeTask(task, CategoriesAndChannelActivityBase.this, null);				
			} else if (this instanceof MainChannelActivity) {
				
				GetNodeListByNetworksTagsTask task;
				// Unlike the category request, this one passes false as the last constructor
				// argument, leaves the database flag at its default and also sets
				// setSetUnselectedChildren.
				task = new GetNodeListByNetworksTagsTask(this, 
						Constants.Types.CHANNEL, -1, false, getParentId(), false);
				String date = getApp().getDateTypeListReceived(Constants.Types.CHANNEL);
				task.setDate(date);
				task.setSetUnselected(isOpenedFromSettings);
				task.setSetUnselectedChildren(true);
				getTaskManager().executeTask(task, CategoriesAndChannelActivityBase.this, null);								
			}
		} else if (GetNodeListByNetworksTagsTask.class.equals(taskClass)) {
			categoryTypes = (Map<String, List<Node>>) resultObj;
			
			fillTabs();
			isFillFromserver = false;
			
			if (this instanceof CategoriesActivity ||
					this instanceof MainChannelActivity) {
				
				SaveNodeListTask saveCategoryListTask;
				saveCategoryListTask = new SaveNodeListTask(this, 
						categoryTypes.get(getString(R.string.all)), 
						(this instanceof CategoriesActivity ? Constants.Types.CATEGORY : Constants.Types.CHANNEL), 
						true);
				getTaskManager().executeTask(saveCategoryListTask, CategoriesAndChannelActivityBase.this, null);
			}
		} 
	}
	
	@Override
	public void handleErrorTaskResult(TaskResult result) {
		super.handleErrorTaskResult(result);
		Class<?> taskClass = null;
		TaskResultInfo taskResultInfo = result.getInfo();
		
		if (taskResultInfo != null) {
			taskClass = taskResultInfo.getTaskClass();
		}
		if (GetNodeListByNetworksTagsTask.class.equals(taskClass)) {
		}
	}

	@Override
	protected void setViews() {
		super.setViews();
		categoryTypesTabs = (LinearLayout) findViewById(R.id.categoryTypes);
	}
	
	@Override
	protected void setActions() {
		super.setActions();
		categoryTypesTabs.setOnClickListener(this);
	}
	
	protected void fillTabs() {
		// The old tabs and the current selection are cleared so that every result rebuilds the bar
		// from scratch.
		categoryTypesTabs.removeAllViews();
		currentTab = null;
		Iterator<String> itr = categoryTypes.keySet().iterator();
		
		if (isFillTabsByW) {
			categoryTypesTabs.setWeightSum(TABS_COUNT);
		}
		
		int i = 0;
		while (itr.hasNext()) {
			
			String tabName = itr.next();
			
			LayoutInflater layoutInflater = LayoutInflater.from(this);
			// Inflated without a parent, so weighted tabs need the layout params set just below.
			final View view = layoutInflater.inflate(R.layout.tab, null, false);
			final TextView tab = (TextView) view.findViewById(R.id.tab);
            if (isFillTabsByW) {
                // A width of 0 with weight 1 lets LinearLayout split the bar evenly; the height
                // comes from the bar dimension.
                LinearLayout.LayoutParams ll = new LinearLayout.LayoutParams(
                        0, getResources().getDimensionPixelSize(R.dimen.categories_tabs_bar_h));
                ll.weight = 1;
                view.setLayoutParams(ll);
            }

            if (isFillTabsByW) {
                tab.setText(" " + tabName + " ");
            } else {
                // Every unweighted label except the last key gets a trailing dash: with three keys
                // the labels end in '-', '-' and nothing.
                tab.setText(" " + tabName + " " + ((categoryTypes.size() - 1 == i) ? "" : "-"));
            }

			MenuItem item = null;
			// A tab is tied to a menu item only when its name maps to a type in
			// PACKAGES_GALLERIES_ALBUMS and the menu result is loaded. When several items across
			// the menu groups share the type, the last one wins.
			if (Constants.PACKAGES_GALLERIES_ALBUMS.containsKey(tabName) && App.menuTaskResult != null && !App.menuTaskResult.isEmpty()) {
			    int type = Constants.PACKAGES_GALLERIES_ALBUMS.get(tabName);
			    for (List<MenuItem> l : App.menuTaskResult) {
	                for (MenuItem m : l) {
	                    if (m.getType() == type) {
	                        item = m;
	                    }
	                }
			    }
			}
			
			// The item, or null, becomes the tag that setCurrentTab finds with findViewWithTag.
			view.setTag(item);
			
			final View tabUnderline = view.findViewById(R.id.tabUnderline);
			
			// The underline takes the tab's measured width once layout reports a non-zero width;
			// the listener stays registered while the width is 0 and removes itself after.
			ViewTreeObserver vto = tab.getViewTreeObserver(); 
			vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() { 
			    @Override 
			    public void onGlobalLayout() { 
			        int width  = view.getWidth(); 
			        if (width != 0) {
                        RelativeLayout.LayoutParams llp = new RelativeLayout.LayoutParams(width, 
                                getResources().getDimensionPixelSize(R.dimen.underline_h));
                        llp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                        tabUnderline.setLayoutParams(llp);
                        tab.getViewTreeObserver().removeGlobalOnLayoutListener(this);
			        }
			    }
			}); 
			
			// With no startTab, this holds for every tab, because these tags are menu items or
			// null and setCurrentTab sets currentTab only from a String tag. Each call refills the
			// list, and the last tab built stays selected. The call can also come before the view
			// is added, or for a tab that is never added.
			if ((startTab == null && currentTab == null) || tabName.equals(startTab)) {
				setCurrentTab(view);
			}
			
			view.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View tabView) {
					setCurrentTab(tabView);
				}
			});

			// only tabs backed by a menu item are shown
		    if (item != null) {
		        categoryTypesTabs.addView(view);
		        // For every tab that is shown, the menu item's title replaces the label set above.
		        tab.setText(" "+ item.getTitle() + " ");
		    }
			i++;
		}
		
		// With fewer than three shown tabs, the bar takes the display width and the weight sum is
		// split evenly: in a weighted bar, two tabs get 3 / 2 = 1.5 each. With no tabs the loop
		// does not run.
		if (categoryTypesTabs.getChildCount() < TABS_COUNT) {
		    int width = getWindowManager().getDefaultDisplay().getWidth();
		    categoryTypesTabs.getLayoutParams().width = width;
		    for (int j = 0; j < categoryTypesTabs.getChildCount(); j++) {
		        View v = categoryTypesTabs.getChildAt(j);
		        ((LinearLayout.LayoutParams)v.getLayoutParams()).weight = 
		                categoryTypesTabs.getWeightSum()/categoryTypesTabs.getChildCount();
		    }
		}
		
        // With one tab or none, the whole bar is hidden; with more it is shown again, except on
        // a screen opened under a parent, which gets no tab bar.
        if (categoryTypesTabs.getChildCount() < 2) {
            findViewById(R.id.tabs).setVisibility(View.GONE);
        } else if (parentId == -1) {
            findViewById(R.id.tabs).setVisibility(View.VISIBLE);
        }
	}
	
	/**
	 * Dims the previously selected tab, found by its menu item or else by its name, then marks
	 * tabToSet with white text and the active underline and refills the list.
	 */
	private void setCurrentTab(View tabToSet) {
        if (currentMenuItem != null) {
		    View view = categoryTypesTabs.findViewWithTag(currentMenuItem);
		    if (view != null) {
	            ((TextView)view.findViewById(R.id.tab)).setTextColor(
	                    getResources().getColor(android.R.color.darker_gray));
	            view.findViewById(R.id.tabUnderline).setBackgroundColor
	                    (getResources().getColor(R.color.grey_color));
		    }
		} else {
            if (currentTab != null) {
                View view = categoryTypesTabs.findViewWithTag(currentTab);
                if (view != null) {
                    ((TextView)view.findViewById(R.id.tab)).setTextColor(
                            getResources().getColor(android.R.color.darker_gray));
                    view.findViewById(R.id.tabUnderline).setBackgroundColor
                            (getResources().getColor(R.color.grey_color));
                }
            }
		}
		
		// Tabs built by fillTabs carry a MenuItem or null; a null tag changes neither field.
		if (tabToSet.getTag() instanceof String) {
		    currentTab = (String) tabToSet.getTag();
		} else if (tabToSet.getTag() instanceof MenuItem) {
            currentMenuItem = (MenuItem) tabToSet.getTag();
		}
		TextView tab = ((TextView)tabToSet.findViewById(R.id.tab));
		tab.setTextColor(getResources().getColor(R.color.white_color));
		View tabUnderline = tabToSet.findViewById(R.id.tabUnderline);
		tabUnderline.setBackgroundColor(getResources().getColor(R.color.active_tab_color));
		
		// Runs on every selection, including each selection made while fillTabs is building the
		// bar.
		fillTab();
	}
	
	/**
	 * Empty here; subclasses override it to show the list for currentTab.
	 */
	protected void fillTab() {
	}

	public String getStartTab() {
		return startTab;
	}

	/**
	 * Read by fillTabs, so it only affects tabs built after this call.
	 */
	public void setStartTab(String startTab) {
		this.startTab = startTab;
	}
}
