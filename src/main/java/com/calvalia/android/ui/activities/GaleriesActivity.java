/*
 * Package screen that selects the galleries tab by its label once base setup in onCreate has run.
 */
package com.calvalia.android.ui.activities;

import android.os.Bundle;

import com.wbcapp.android.R;

public class GaleriesActivity extends PackageActivityBase {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStartTab(getString(R.string.galleries));
    }
}
