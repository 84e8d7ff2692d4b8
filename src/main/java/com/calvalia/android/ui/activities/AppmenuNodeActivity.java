/*
 * Adds nothing to HomeActivity, so every behaviour is inherited from it.
 */
package com.calvalia.android.ui.activities;

public class AppmenuNodeActivity extends HomeActivity {

}
