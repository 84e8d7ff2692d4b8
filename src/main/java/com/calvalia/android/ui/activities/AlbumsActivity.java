/*
 * Calls the base onCreate, then passes the albums string to setStartTab as the start tab.
 */
package com.calvalia.android.ui.activities;

import android.os.Bundle;

import com.wbcapp.android.R;

public class AlbumsActivity extends PackageActivityBase {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setStartTab(getString(R.string.albums));
	}
}
