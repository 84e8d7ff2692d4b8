/*
 * Base screen with the app's tab bar, created in setViews, on the shared video-package layout.
 */
package com.calvalia.android.ui.activities;

import com.calvalia.android.ui.AppTabs;
import com.calvalia.android.ui.TabsImplementor;
import com.wbcapp.android.R;

public abstract class WithTabsActivity extends BaseActivity implements
		TabsImplementor {

	private AppTabs appTabs;

	@Override
	protected void setViews() {
		super.setViews();
		appTabs = new AppTabs(this, this);
		appTabs.setViews();
	}

	@Override
	protected void setContentView() {
		setContentView(R.layout.activity_video_package);
	}

	/**
	 * appTabs is null until setViews runs, so calling this earlier throws.
	 */
	public String getCurrentTab() {
		return appTabs.getCurrentTab();
	}

	public AppTabs getAppTabs() {
		return appTabs;
	}

	public void setAppTabs(AppTabs appTabs) {
		this.appTabs = appTabs;
	}
}
