package com.calvalia.android.ui;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;

import com.facebook.Session;
import com.facebook.SessionState;
import com.calvalia.android.Constants;
import com.wbcapp.android.R;

import java.util.HashMap;

/**
 * Contains utility methods.
 */
public final class Utils {

    /**
     * Make constructor private
     */
    private Utils() {
    }

    /**
     * Checks if the device has an Internet connection.
     * 
     * @return {@code true} if a data connection is available and {@code false}
     *         otherwise.
     */
    public static boolean isInternetAvailable(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm.getActiveNetworkInfo();
        // Both having no active network and roaming count as no Internet connection.
        return (info != null && info.isConnected() && !info.isRoaming());
    }

    /**
     * Updates rating view.
     * 
     * @param activity
     * 
     * @param rating
     *            The rating value.
     */
    public static void fillRating(Activity activity, int rating) {
        RatingBar ratingBar = (RatingBar) activity.findViewById(R.id.ratingBar);
        // The rating is set as raw progress, so its scale follows the RatingBar's maximum.
        ratingBar.setProgress(rating);
    }

    /**
     * Handle click on share network item.
     * 
     * @param activity
     *            The parent activity.
     * @param sharingList
     *            The map of shared network ids.
     * @param child
     * @return The flag indicates checkbox is checked.
     */
    public static boolean handleCheckBoxClick(Activity activity, HashMap<Integer, Integer> sharingList, View child) {
        boolean isChecked = false;
        ImageView shareCheckBox = (ImageView) child.findViewById(R.id.shareCheckBox);
        // Toggles the child's view id in the map. The id is both key and value, so being present
        // in the map means checked.
        if (sharingList.get(child.getId()) == null) {
            shareCheckBox.setImageDrawable(activity.getResources().getDrawable(R.drawable.red_check_box_on));
            sharingList.put(child.getId(), child.getId());
            isChecked = true;
        } else {
            shareCheckBox.setImageDrawable(activity.getResources().getDrawable(R.drawable.red_check_box_off));
            sharingList.remove(child.getId());
        }
        return isChecked;
    }

    public static void loginWithFacebook(final Activity context, final Session.StatusCallback callback) {
        // Allows the login UI and forwards every session state change to the given callback.
        Session.openActiveSession(context, true, Constants.FACEBOOK_PERMISSIONS, new Session.StatusCallback() {

            // callback when session changes state
            @Override
            public void call(Session session, SessionState state, Exception exception) {
                callback.call(session, state, exception);
            }
        });
    }

    /**
     * The method for select and unselect item in favorites menu.
     * 
     * @param context
     *            The parent activity.
     * @param index
     *            The selected index.
     * @param currentFavoritesListIndex
     *            The previously selected index.
     */
    public static void selectItemInMenu(Activity context, int index, int currentFavoritesListIndex, boolean isEditMode) {
        // -1 means there was no previous selection. Otherwise a view tagged with that index must
        // exist in favoritesMenu.
        if (currentFavoritesListIndex != -1) {
            LinearLayout favoritesMenu = (LinearLayout) context.findViewById(R.id.favoritesMenu);
            View view = favoritesMenu.findViewWithTag("" + currentFavoritesListIndex);
            // The previous item goes back to the unselected look with a transparent name
            // background.
            view.setBackgroundDrawable(null);
            ((ImageView) view.findViewById(R.id.favMenuImage)).setImageDrawable(context.getResources().getDrawable(
                    R.drawable.ic_fav_round_off));
            EditText favMenuName = ((EditText) view.findViewById(R.id.favMenuName));
            favMenuName.setTextColor(context.getResources().getColor(R.color.dark_orange_color));
            favMenuName.setBackgroundColor(context.getResources().getColor(R.color.transparent_color));
        }
        if (index != -1) {
            LinearLayout favoritesMenu = (LinearLayout) context.findViewById(R.id.favoritesMenu);
            View view = favoritesMenu.findViewWithTag("" + index);
            view.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.bg_fav_menu_item));
            ((ImageView) view.findViewById(R.id.favMenuImage)).setImageDrawable(context.getResources().getDrawable(
                    R.drawable.ic_fav_round_on));
            EditText favMenuName = ((EditText) view.findViewById(R.id.favMenuName));
            favMenuName.setTextColor(context.getResources().getColor(R.color.orange_color));
            // The name gets a white background only in edit mode.
            if (isEditMode) {
                favMenuName.setBackgroundColor(context.getResources().getColor(R.color.white_color));
            }
        }
    }

    /**
     * The method for select and unselect item in favorites menu.
     * 
     * @param context
     *            The parent activity.
     * @param index
     *            The item index.
     * @param isSelect
     *            Whether the item is selected or unselected.
     */
    public static void selectItemInMenu(Activity context, int index, boolean isSelect) {
        // Unlike the other overload, the name always gets orange text and a white background,
        // whether selecting or unselecting.
        LinearLayout favoritesMenu = (LinearLayout) context.findViewById(R.id.favoritesMenu);
        View view = favoritesMenu.findViewWithTag("" + index);
        if (!isSelect) {
            view.setBackgroundDrawable(null);
            ((ImageView) view.findViewById(R.id.favMenuImage)).setImageDrawable(context.getResources().getDrawable(
                    R.drawable.ic_fav_round_off));
        } else {
            view.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.bg_fav_menu_item));
            ((ImageView) view.findViewById(R.id.favMenuImage)).setImageDrawable(context.getResources().getDrawable(
                    R.drawable.ic_fav_round_on));
        }
        EditText favMenuName = ((EditText) view.findViewById(R.id.favMenuName));
        favMenuName.setTextColor(context.getResources().getColor(R.color.orange_color));
        favMenuName.setBackgroundColor(context.getResources().getColor(R.color.white_color));        
    }

}
