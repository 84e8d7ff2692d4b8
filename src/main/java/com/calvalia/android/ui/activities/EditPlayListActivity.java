/*
 * Adds nothing to PlayListActivityBase; every behaviour is inherited from it.
 */
package com.calvalia.android.ui.activities;

public class EditPlayListActivity extends PlayListActivityBase  {
}
