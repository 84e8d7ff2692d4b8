/*
 * Shows the category nodes of one tab in a list and handles taps on them: opening a node, sharing
 * it, or saving the selection changes from a network dialog. The node lists come from the
 * inherited categoryTypes map, keyed by tab name. Each handler repeats the same lookup: when
 * currentTab has no entry, it falls back to the map's first value, so positions and ids match the
 * list that fillTab showed. Selection edits change the in-memory nodes first, and a
 * SaveSelectNodeTask then receives only the nodes whose state changed.
 */
package com.calvalia.android.ui.activities;

import android.os.Bundle;
import android.view.View;

import com.calvalia.android.adapters.CategoriesListAdapter;
import com.calvalia.android.model.Node;
import com.calvalia.android.services.tasks.SaveSelectNodeTask;
import com.calvalia.android.ui.OnNetworkOrCategoryClickListener;
import com.calvalia.android.ui.OnNetworkSectionClickListener;
import com.wbcapp.android.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

public class CategoriesActivity extends CategoriesAndChannelActivityBase implements
        OnNetworkSectionClickListener, OnNetworkOrCategoryClickListener {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void setContentView() {
        // Read before the layout is picked, because the flag chooses between the settings layout
        // and the plain one and is also handed to the adapter.
        isOpenedFromSettings = getIntent().getBooleanExtra("OPENED_FROM_SETTINGS", false);
        setContentView(isOpenedFromSettings ? R.layout.activity_categories_from_settings : R.layout.activity_categories);
    }
	
	
	@Override
	protected void fillTab() {
		if (currentTab == null) {
			currentTab = getString(R.string.all);
		}
		List<Node> list = categoryTypes.get(currentTab);
		// values().toArray()[0] takes whichever list comes first in the map's iteration order;
		// with an empty map, list stays null and the adapter is built with null.
		if (list == null && categoryTypes.values().size() > 0) {
		    list = (List<Node>)categoryTypes.values().toArray()[0];
		}
		CategoriesListAdapter adapter = new CategoriesListAdapter(this, list, this, isOpenedFromSettings);
		getListView().setAdapter(adapter);
		
		// The divider shows only under a non-empty list; a null or empty list hides it.
		if (list != null && list.size() > 0) {
			findViewById(R.id.listBottomDivider).setVisibility(View.VISIBLE);
		} else {
			findViewById(R.id.listBottomDivider).setVisibility(View.GONE);
		}
	}	

	@Override
    public void onNetworkDialogOkClick(long id, HashMap<Long, Long> selectedIds, boolean isOff) {
		// Same lookup and fallback as fillTab, so the dialog's node is looked up in the list shown.
		List<Node> list = categoryTypes.get(currentTab);
		if (list == null && categoryTypes.values().size() > 0) {
		    list = (List<Node>)categoryTypes.values().toArray()[0];
		}
		Iterator<Node> iterator = list.iterator();
		while(iterator.hasNext()) {
			Node nodeMain = iterator.next();
			if (nodeMain.getId() == id) {
				List<Node> nodesToSave = new ArrayList<Node>();

				Node nodeMainToSave = null;
				// The parent changes only when its state equals isOff, that is, when it disagrees
				// with the request: isOff true turns a selected parent off, and isOff false turns
				// an unselected one on. Otherwise nodeMainToSave stays null.
				if (nodeMain.isSelected() == isOff) {
					nodeMain.setSelected(!isOff);
					nodeMainToSave = nodeMain;
				}
				
				Iterator<Node> childIterator = nodeMain.getChildren().iterator();
				while (childIterator.hasNext()) {
					Node node = childIterator.next();
					
					boolean isSelect;
					// Turning off clears every child. Turning on selects exactly the children
					// whose ids are keys of selectedIds and clears the rest; for example, children
					// 5, 6 and 7 with selectedIds {5, 7} end with 5 and 7 selected and 6 cleared.
					if (isOff) {
						isSelect = false;
					} else {
						isSelect = selectedIds.containsKey(node.getId()); 
					}
					
					// Only children whose state really changes are queued for saving.
					if (node.isSelected() != isSelect ) {
						node.setSelected(isSelect);
						nodesToSave.add(node);
					}
				}
				
				// The task is started even when nothing changed, with a null parent and an empty
				// child list.
				SaveSelectNodeTask task = new SaveSelectNodeTask(this, nodeMainToSave, nodesToSave);
				getTaskManager().executeTask(task, CategoriesActivity.this, null);
				
				// The first node with a matching id ends the search.
				break;
			}
		}
		
	}

	@Override
	public void onNetworkOrCategoryClick(int position) {
	    List<Node> list = categoryTypes.get(currentTab);
        if (list == null && categoryTypes.values().size() > 0) {
            list = (List<Node>)categoryTypes.values().toArray()[0];
        }
		// position indexes the same list the adapter was built from.
		Node node = list.get(position);
		openActivity(node);
	}

    @Override
    public void onNetworkOrCategoryRightButtonClick(int position) {
        List<Node> list = categoryTypes.get(currentTab);
        // Same fallback as the other handlers; the map's size equals values().size().
        if (list == null && categoryTypes.size() > 0) {
            list = (List<Node>)categoryTypes.values().toArray()[0];
        }
        Node node = list.get(position);
        getSharingManager().showShareDialog(node);
    }
}
