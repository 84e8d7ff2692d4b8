/*
 * Adds nothing to FavoritesActivityBase; every behaviour is inherited from it.
 */
package com.calvalia.android.ui.activities;

public class EditFavoritesActivity extends FavoritesActivityBase{
}
