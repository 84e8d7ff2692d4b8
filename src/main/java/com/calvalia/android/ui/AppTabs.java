/*
 * Builds a row of named tabs from a TabsImplementor and keeps track of which tab is current.
 * setViews optionally inflates a page layout into the info container, finds the tab root and tab
 * row, and then calls fillTabs; fillTabs depends on those views, so it must not run before
 * setViews. fillTabs rebuilds every tab view, highlights the start tab, sizes each underline to
 * its tab once the tab is laid out, and passes clicks on to onTabChanged. The current tab is
 * stored only as a name, which is also each tab view's tag, so later lookups find tab views by
 * name.
 */
package com.calvalia.android.ui;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.calvalia.android.ui.activities.BaseActivity;
import com.wbcapp.android.R;

import java.util.List;

/**
 * Class for managing the 'Info' tab and the other tabs of a page.
 */
public class AppTabs {

    /**
     * The parent activity.
     */
    private BaseActivity context;

    /**
     * For implement some actions on tab click and filling of tab's content.
     */
    private TabsImplementor tabsImplementor;

    /**
     * Current active tab.
     */
    private String currentTab;

    /**
     * List of tabs.
     */
    private List<String> tabs;

    /**
     * Flag for select "Info" tab.
     */
    private boolean isSelectInfoTab = true;

    /**
     * Tabs root.
     */
    private View mTabsParent;

    /**
     * Tabs view.
     */
    private LinearLayout tabsView;

    /**
     * When all tab names together have at least this many characters, each tab gets small side
     * padding so the row fits; for example "Info", "Episodes", "Clips", "Extras" total 4+8+5+6=23,
     * so those tabs keep the default padding.
     */
    private static final int TIGHT_TAB_LETTER_LIMIT = 25;

    public AppTabs(BaseActivity context, TabsImplementor tabsImplementor) {
        this.context = context;
        this.tabsImplementor = tabsImplementor;
    }

    /**
     * Inits main views from the video package activity.
     */
    public void setViews() {
        // A page layout id of -1 means there is no page to inflate.
        if (tabsImplementor.getPageLayoutId() != -1) {
            LinearLayout videoPackageInfoTab = (LinearLayout) context.findViewById(R.id.video_package_info_tab);
            LayoutInflater layoutInflater = LayoutInflater.from(context);
            // The page is inflated without a parent and then added to the info container found
            // above.
            View view = layoutInflater.inflate(tabsImplementor.getPageLayoutId(), null, false);
            videoPackageInfoTab.addView(view);
            // The inflated page is expected to contain the list view id; the activity receives
            // that list through setListView.
            context.setListView((ListView) context.findViewById(R.id.list));
        }
        mTabsParent = context.findViewById(R.id.tabsRoot);
        tabsView = (LinearLayout) context.findViewById(R.id.tabs);

        // Must come after the two lookups above, because fillTabs reads mTabsParent and tabsView.
        fillTabs();
    }

    /**
     * Fill tabs views.
     */
    public void fillTabs() {
        tabs = tabsImplementor.getTabsNames();
        // A null list only hides the tab root; currentTab and any old tab views stay as they were,
        // and onTabChanged is not called.
        if (tabs == null) {
            mTabsParent.setVisibility(View.GONE);
        } else {
            // Cleared before the views are removed, so setCurrentTab does not try to restyle a tab
            // view that no longer exists.
            currentTab = null;
            tabsView.removeAllViews();
            int len = 0;
            for (String tab : tabs) {
                len += tab.length();
            }
            final boolean isTightTab = len >= TIGHT_TAB_LETTER_LIMIT;
            // An empty list also hides the root, but unlike null it reaches the check at the end,
            // which reports a null tab.
            mTabsParent.setVisibility(tabs.size() > 0 ? View.VISIBLE : View.GONE);
            for (int i = 0; i < tabs.size(); i++) {
                View view = LayoutInflater.from(context).inflate(R.layout.video_package_tab, null, false);
                final TextView tab = (TextView) view.findViewById(R.id.tab);
                if (isTightTab) {
                    final int padding = context.getResources().getDimensionPixelSize(R.dimen.Layout_Padding_Small);
                    tab.setPadding(padding, 0, padding, 0);
                }
                String tabName = tabs.get(i);
                tab.setText(tabName);
                // The tab name becomes the view tag, and setCurrentTab and the click handler find
                // tabs by it; with duplicate names, findViewWithTag returns the first match.
                view.setTag(tabName);
                final View tabUnderline = view.findViewById(R.id.tabUnderline);
                // The tab width is 0 until layout, so this listener waits for a nonzero width,
                // gives the underline that width at the bottom of its parent, and then removes
                // itself, so it takes effect once per tab.
                ViewTreeObserver vto = tab.getViewTreeObserver();
                vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        int width = tab.getWidth();
                        if (width != 0) {
                            RelativeLayout.LayoutParams llp = new RelativeLayout.LayoutParams(width,
                                    context.getResources().getDimensionPixelSize(R.dimen.underline_h));
                            llp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                            tabUnderline.setLayoutParams(llp);
                            tab.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                        }
                    }
                });
                // The start tab is highlighted here without calling onTabChanged.
                if (tabName.equals(tabsImplementor.getStartCurrentTabName())) {
                    setCurrentTab(view);
                }
                view.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // When the Info tab is not selectable, it is reported without becoming current.
                        if (!isSelectInfoTab) {
                            String tab = (String) v.getTag();
                            if (context.getString(R.string.info).equals(tab)) {
                                tabsImplementor.onTabChanged(tab);
                                return;
                            }
                        }

                        setCurrentTab(v);
                        // currentTab now holds the clicked view's tag, so the implementor receives
                        // the new tab's name.
                        tabsImplementor.onTabChanged(currentTab);
                    }
                });
                tabsView.addView(view);
            }

            if (tabs.size() == 0) {
                // With no tabs, the implementor still gets one call, passing null as the tab.
                tabsImplementor.onTabChanged(null);
            }

        }
    }

    /**
     * Set tab as current active.
     * 
     * @param tabToSet
     *            View for active tab.
     */
    private void setCurrentTab(View tabToSet) {
        // The previous tab goes back to gray text and a gradient underline, which requires its
        // view to still be in tabsView.
        if (currentTab != null) {
            View view = tabsView.findViewWithTag(currentTab);
            ((TextView) view.findViewById(R.id.tab)).setTextColor(context.getResources().getColor(
                    android.R.color.darker_gray));
            view.findViewById(R.id.tabUnderline).setBackgroundDrawable(
                    context.getResources().getDrawable(R.drawable.light_black_gradient));
        }
        currentTab = (String) tabToSet.getTag();
        ((TextView) tabToSet.findViewById(R.id.tab)).setTextColor(context.getResources().getColor(R.color.white_color));
        tabToSet.findViewById(R.id.tabUnderline).setBackgroundColor(
                context.getResources().getColor(R.color.active_tab_color));
    }

    /**
     * Getter for current active tab.
     * 
     * @return The current active tab name.
     */
    public String getCurrentTab() {
        return currentTab;
    }

    public boolean isSelectInfoTab() {
        return isSelectInfoTab;
    }

    public void setSelectInfoTab(boolean isSelectInfoTab) {
        this.isSelectInfoTab = isSelectInfoTab;
    }

    public List<String> getTabs() {
        return tabs;
    }
    
}
