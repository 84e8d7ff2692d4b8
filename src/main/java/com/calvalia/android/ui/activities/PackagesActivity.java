/*
 * Package, gallery and album screen that passes the packages label to setStartTab after base
 * setup.
 */
package com.calvalia.android.ui.activities;

import android.os.Bundle;

import com.wbcapp.android.R;

public class PackagesActivity extends PackageActivityBase
{
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setStartTab(getString(R.string.packages));
	}

}
