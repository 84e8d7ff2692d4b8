/*
 * Builds and shows the app's custom dialogs: a loading spinner, a network section picker, a
 * sharing menu, a delete-files confirmation and a favorites or playlist picker. Each dialog method
 * except the loading one inflates a layout into a full-screen translucent Dialog. It wires click
 * handlers that report to a listener or to app state and then cancel the dialog. It then passes
 * the dialog to setAndShowDialog, which shows it and sizes its window from dimension resources,
 * clamped to the screen minus margins. Every public method returns the dialog so the caller can
 * keep a handle to cancel or dismiss it later.
 */
package com.calvalia.android.util;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.FacebookException;
import com.facebook.FacebookOperationCanceledException;
import com.facebook.widget.FacebookDialog;
import com.facebook.widget.WebDialog;
import com.calvalia.android.Constants;
import com.calvalia.android.bl.AnalitycsBl;
import com.calvalia.android.model.FavoritesOrPlayListBase;
import com.calvalia.android.model.Node;
import com.calvalia.android.ui.OnNetworkSectionClickListener;
import com.calvalia.android.ui.OnSharingOkClickListener;
import com.calvalia.android.ui.activities.BaseActivity;
import com.calvalia.android.ui.activities.FavoritesOrPlayListActivityBase;
import com.wbcapp.android.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DialogCreator {

    /**
     * Neither the back key nor an outside touch can close this dialog, so the caller must dismiss
     * the returned dialog itself.
     */
    public static Dialog showLoadingDialog(Activity ctx) {
        ProgressDialog dialog = new ProgressDialog(ctx);
        dialog.setMessage(ctx.getString(R.string.text_wait));
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
        return dialog;
    }

    /**
     * Lists the node's child sections under an "All" row, and each row toggles its id in
     * selectedIds. Ok reports the node id, the selected ids, and whether sharingList is empty
     * after the title row's clicks. The node must be non-null, because its name is read before any
     * check.
     */
    @SuppressLint("UseSparseArrays")
    public static Dialog showNetworkDialog(final BaseActivity ctx,
                                           final OnNetworkSectionClickListener onNetworkSectionClickListener,
                                           final Node node,
                                           String childsName) {
        // The full-screen theme only removes the title and frame; the real window size is set
        // later in setAndShowDialog.
        final Dialog dialog = new Dialog(ctx, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
        LayoutInflater inflater = LayoutInflater.from(ctx);
        final View view = inflater.inflate(R.layout.dialog_network, null);

        ImageView listArrow = (ImageView) view.findViewById(R.id.listArrow);
        listArrow.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The arrow hands the same node to the activity's sharing manager instead of
                // reporting through the listener.
                ctx.getSharingManager().showShareDialog(node);
            }
        });

        LinearLayout networkSections = (LinearLayout) view.findViewById(R.id.networkSections);
        LinearLayout networkSection = (LinearLayout) view.findViewById(R.id.networkSection);

        TextView networkName = (TextView) view.findViewById(R.id.networkName);
        networkName.setText(node.getName());
        // A single header row shows childsName above the selectable rows.
        View networkDialogSectionListItem = inflater.inflate(R.layout.network_dialog_section_list_item, null);
        TextView networkSectionName = (TextView) networkDialogSectionListItem.findViewById(R.id.networkSectionName);
        networkSectionName.setText(childsName);
        networkSection.addView(networkDialogSectionListItem);

        // Used as a set: each selected id maps to itself. Key 0 stands for the "All" row, and each
        // child row is found again by its id written as the view tag.
        final HashMap<Long, Long> selectedIds = new HashMap<Long, Long>();
        View networkDialogListItem = inflater.inflate(R.layout.network_dialog_list_item, null);
        TextView networkSectionItemName = (TextView) networkDialogListItem.findViewById(R.id.networkSectionItemName);
        networkSectionItemName.setText(ctx.getString(R.string.all));
        networkSections.addView(networkDialogListItem);
        // Tag "0" matches the lookup id + "" that selectNetworkListItem builds for id 0.
        networkDialogListItem.setTag("0");
        networkDialogListItem.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // All is toggled first, then every child whose state differs from All's new state
                // is toggled, so the children end up matching All. Example: All off, child 5
                // selected, child 7 not; the click adds 0, skips 5 because it already matches, and
                // toggles 7 in. Toggling a single child later leaves the All row unchanged.
                selectNetworkListItem(ctx, selectedIds, view, 0);
                boolean isSelect = selectedIds.containsKey(0l);
                for (int i = 0; i < node.getChildren().size(); i++) {
                    Node child = node.getChildren().get(i);
                    if (selectedIds.containsKey(child.getId()) != isSelect) {
                        selectNetworkListItem(ctx, selectedIds, view, child.getId());
                    }
                }
            }
        });

        // Starts true and turns false at the first unselected child, so a node with no children
        // gets the All row marked.
        boolean isAllSelected = true;
        if (node != null && node.getChildren() != null) {
            for (int i = 0; i < node.getChildren().size(); i++) {
                final Node child = node.getChildren().get(i);
                if (isAllSelected && !child.isSelected()) {
                    isAllSelected = false;
                }
                networkDialogListItem = inflater.inflate(R.layout.network_dialog_list_item, null);
                TextView childItemName = (TextView) networkDialogListItem
                        .findViewById(R.id.networkSectionItemName);
                childItemName.setText(child.getName());
                networkSections.addView(networkDialogListItem);
                // The child id as a string is the tag that selectNetworkListItem searches for.
                String tag = child.getId() + "";
                networkDialogListItem.setTag(tag);
                // Pre-selected children are added to the set and drawn as selected before the
                // dialog appears.
                if (child.isSelected()) {
                    selectNetworkListItem(ctx, selectedIds, view, child.getId());
                }
                networkDialogListItem.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        selectNetworkListItem(ctx, selectedIds, view, child.getId());
                    }
                });
            }
        }
        // The All row starts marked only when every child was pre-selected.
        if (isAllSelected) {
            selectNetworkListItem(ctx, selectedIds, view, 0);
        }

        // Filled by Utils.handleCheckBoxClick when the title row is clicked; here only its
        // emptiness is read.
        final HashMap<Integer, Integer> sharingList = new HashMap<Integer, Integer>();

        final View titleLayout = view.findViewById(R.id.titleLayout);
        titleLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                com.calvalia.android.ui.Utils.handleCheckBoxClick(ctx, sharingList, titleLayout);
            }
        });

        // A selected node gets one simulated click, so the title checkbox starts in its toggled
        // state.
        if(node.isSelected()){
            com.calvalia.android.ui.Utils.handleCheckBoxClick(ctx, sharingList, titleLayout);
        }

        View ok = view.findViewById(R.id.ok);
        ok.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The third argument is true exactly when sharingList holds no entries at the
                // moment Ok is pressed.
                onNetworkSectionClickListener.onNetworkDialogOkClick(node.getId(), selectedIds,
                        sharingList.size() == 0);

                dialog.cancel();
            }
        });
        View cancel = view.findViewById(R.id.cancel);
        cancel.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog.cancel();
            }
        });

        // Passing false gives this dialog the fixed network_dialog_h height instead of wrapping
        // its content.
        setAndShowDialog(ctx, view, dialog, false);
        return dialog;
    }

    /**
     * Flips the id in or out of selectedIds and redraws the row tagged with that id. The colors
     * come from the state before the flip. Example: an id already in the set is drawn dark_orange
     * with the round_off icon and then removed. If no row carries the tag, only the set changes.
     */
    private static void selectNetworkListItem(Activity ctx, HashMap<Long, Long> selectedIds, View view, long id) {
        boolean isSelect = selectedIds.containsKey(id);
        View networkDialogListItem = view.findViewWithTag(id + "");
        if (networkDialogListItem != null) {
            TextView networkSectionItemName = (TextView) networkDialogListItem
                    .findViewById(R.id.networkSectionItemName);
            ImageView icImage = (ImageView) networkDialogListItem.findViewById(R.id.icImage);
            networkSectionItemName.setTextColor(ctx.getResources().getColor(
                    isSelect ? R.color.dark_orange_color : R.color.orange_color));
            icImage.setImageDrawable(ctx.getResources().getDrawable(
                    isSelect ? R.drawable.ic_fav_round_off_big : R.drawable.ic_fav_round_on_big));
        }
        if (isSelect) {
            selectedIds.remove(id);
        } else {
            selectedIds.put(id, id);
        }
    }

    /**
     * Offers three actions: a favorites or playlist row, Facebook sharing, and sharing through
     * other apps. isFavorites chooses between favorites and playlist wording. On a
     * FavoritesOrPlayListActivityBase screen the label says "remove" instead of "add". The row
     * itself only calls onSharingOkClick, and the listener decides what that means.
     */
    @SuppressLint("UseSparseArrays")
    public static Dialog showShareDialog(final BaseActivity ctx, final OnSharingOkClickListener onSharingOkClickListener,
                                         boolean isFavorites, final Node node) {
        final Dialog dialog = new Dialog(ctx, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
        LayoutInflater inflater = LayoutInflater.from(ctx);
        LinearLayout view = (LinearLayout) inflater.inflate(R.layout.dialog_sharing, null);

        View viewFavorite = view.findViewById(R.id.addToFavorites);
        View viewShareFb = view.findViewById(R.id.btn_sharing_fb);
        View viewShareOther = view.findViewById(R.id.btn_sharing_other);
        TextView shareTV = (TextView) viewFavorite.findViewById(R.id.shareTV);
        if (!isFavorites) {
            ImageView shareImage = (ImageView) viewFavorite.findViewById(R.id.addToFavoritesImage);
            shareImage.setImageDrawable(ctx.getResources().getDrawable(R.drawable.ic_share_add_to_playlist));
            shareTV.setText(ctx instanceof FavoritesOrPlayListActivityBase ? R.string.remove_from_playlist
                    : R.string.add_to_playlist);
        } else {
            shareTV.setText(ctx instanceof FavoritesOrPlayListActivityBase ? R.string.remove_from_favorites
                    : R.string.add_to_favorites);
        }

        viewFavorite.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                onSharingOkClickListener.onSharingOkClick();
                dialog.cancel();
            }
        });

        // The short description is preferred, and the node name is used when it is null.
        String text = "";
        final String picUrl;
        if (node.getShortDescription() != null) {
            text = node.getShortDescription();
        } else {
            text = node.getName();
        }
        // The list image is tried first, then the main image, then an empty string. The literal
        // text "null" counts as no URL.
        if (!TextUtils.isEmpty(node.getListImageUrl()) && !node.getListImageUrl().equals("null")) {
            picUrl = node.getListImageUrl();
        } else {
            if (!TextUtils.isEmpty(node.getImageUrl()) && !node.getImageUrl().equals("null")) {
                picUrl = node.getImageUrl();
            } else {
                picUrl = "";
            }
        }

        final String description = text;
        viewShareFb.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Uses the native Facebook share dialog when the Facebook app can present it.
                // Otherwise it falls back to the web feed dialog, passing the same name,
                // description, link and picture as Bundle keys.
                if(FacebookDialog.canPresentShareDialog(ctx, FacebookDialog.ShareDialogFeature.SHARE_DIALOG)) {
                    FacebookDialog.ShareDialogBuilder shareDialogBuilder = new FacebookDialog.ShareDialogBuilder(ctx);
                    if(!TextUtils.isEmpty(node.getShareLink())) {
                        shareDialogBuilder.setLink(node.getShareLink());
                    }
                    shareDialogBuilder.setPicture(picUrl);
                    shareDialogBuilder.setName(node.getName());
                    shareDialogBuilder.setDescription(description);
                    FacebookDialog facebookDialog = shareDialogBuilder.build();
                    facebookDialog.present();
                } else {
                    Bundle params = new Bundle();
                    params.putString("name", node.getName());
                    params.putString("description", description);
                    if(!TextUtils.isEmpty(node.getShareLink())) {
                        params.putString("link", node.getShareLink());
                    }
                    params.putString("picture", picUrl);


                    WebDialog feedDialog = (
                            new WebDialog.FeedDialogBuilder(ctx,
                                    ctx.getString(R.string.facebook_app_id),
                                    params))
                            .setOnCompleteListener(new WebDialog.OnCompleteListener() {

                                @Override
                                public void onComplete(Bundle values, FacebookException error) {
                                    // No error but no post_id means the user closed the feed
                                    // without posting. An explicit cancel exception gives the same
                                    // toast, and any other error gives the error toast.
                                    if (error == null) {
                                        final String postId = values.getString("post_id");
                                        if (postId == null) {
                                            Toast.makeText(ctx.getApplicationContext(), "Publish cancelled",
                                                    Toast.LENGTH_SHORT).show();
                                        }
                                    } else if (error instanceof FacebookOperationCanceledException) {
                                        Toast.makeText(ctx.getApplicationContext(), "Publish cancelled",
                                                Toast.LENGTH_SHORT).show();
                                    } else {
                                        Toast.makeText(ctx.getApplicationContext(), "Error posting story",
                                                Toast.LENGTH_SHORT).show();
                                    }
                                }

                            }).build();
                    feedDialog.show();
                }
                // Analytics are logged and the menu is cancelled as soon as sharing is launched,
                // whatever Facebook later reports.
                AnalitycsBl.share(ctx, node, "Facebook");
                dialog.cancel();
            }
        });

        viewShareOther.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                final Intent share = new Intent(Intent.ACTION_SEND);
                share.setType("image/*");

                // The share link is appended on a new line only when it is non-empty.
                final String sharingText = TextUtils.isEmpty(node.getShareLink()) ? description : description + "\n" + node.getShareLink();
                share.putExtra(Intent.EXTRA_TEXT, sharingText);
                if (!TextUtils.isEmpty(picUrl)) {
                    // The file name comes from the URL's hash, so the same picture always maps to
                    // the same cache file. Each share downloads it again and overwrites that file.
                    final File cacheFile = new File(ctx.getExternalCacheDir(), picUrl.hashCode() + ".jpg");

                    // This progress dialog cannot be cancelled and stays up until onPostExecute
                    // dismisses it.
                    final ProgressDialog progressDialog = new ProgressDialog(ctx);
                    progressDialog.setMessage(ctx.getString(R.string.text_wait));
                    progressDialog.setCancelable(false);
                    progressDialog.show();

                    new AsyncTask<Void, Void, Void>() {

                        @Override
                        protected Void doInBackground(Void... params) {
                            try (InputStream inputStream = new URL(picUrl).openStream();
                                 OutputStream outputStream = new FileOutputStream(cacheFile)) {
                                // A failure during the copy deletes the partial file, and both
                                // streams are still closed. A failure to open is logged by the outer
                                // catch.
                                try {
                                    // Copies in 1024-byte chunks until read returns -1 at the end
                                    // of the stream.
                                    byte[] buffer = new byte[1024];
                                    int bytesRead = 0;
                                    while ((bytesRead = inputStream.read(buffer, 0, buffer.length)) != -1) {
                                        outputStream.write(buffer, 0, bytesRead);
                                    }
                                } catch (Exception e) {
                                    cacheFile.delete();
                                }
                            } catch (Exception e) {
                                Log.e(BaseActivity.class.getName(), "Unable to share image", e);
                            }
                            return null;
                        }

                        @Override
                        protected void onPostExecute(Void result) {
                            // Runs whatever the download outcome was; the file URI is attached
                            // only if the picture was saved.
                            if (progressDialog != null && progressDialog.isShowing()) {
                                progressDialog.dismiss();
                            }
                            if (cacheFile.exists())
                                share.putExtra(Intent.EXTRA_STREAM, Uri.parse("file://" + cacheFile.getPath()));
                            // The chooser is opened from the activity after the download, even
                            // though the sharing menu was cancelled earlier.
                            ctx.startActivity(Intent.createChooser(share, "Share..."));
                        }
                    }.execute();
                } else {
                    // Without a picture URL, the chooser opens at once with text only.
                    ctx.startActivity(Intent.createChooser(share, "Share..."));
                }
                // The menu closes right away, while any download keeps running in the background
                // task.
                dialog.cancel();
            }
        });

        // One listener serves both buttons, so Ok here only closes the menu.
        View.OnClickListener cancelListener = new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog.cancel();
            }
        };

        View ok = view.findViewById(R.id.ok);
        ok.setOnClickListener(cancelListener);
        View cancel = view.findViewById(R.id.cancel);
        cancel.setOnClickListener(cancelListener);

        // Passing true lets the window height wrap the menu's content.
        setAndShowDialog(ctx, view, dialog, true);
        return dialog;
    }

    /**
     * Stores the result on the app: 1 for Ok, 0 for cancel. Call it on the UI thread: the dialog and
     * its views are made here. Showing is posted, so the returned dialog may not be showing yet.
     */
    public static Dialog showDeleteFilesDialog(final BaseActivity ctx) {
        final Dialog dialog = new Dialog(ctx, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
        LayoutInflater inflater = LayoutInflater.from(ctx);
        final LinearLayout dialogView = (LinearLayout) inflater.inflate(R.layout.dialog_delete_files, null);

        View ok = dialogView.findViewById(R.id.ok);
        ok.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The result is stored on the app object before the dialog is cancelled.
                ctx.getApp().setDeleteFilesDialogResult(1);

                // When called from a click on the UI thread, runOnUiThread runs the cancel
                // immediately.
                ctx.runOnUiThread(new Runnable() {
                    public void run() {
                        dialog.cancel();
                    }
                });
            }
        });

        View cancel = dialogView.findViewById(R.id.cancel);
        cancel.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                ctx.getApp().setDeleteFilesDialogResult(0);

                ctx.runOnUiThread(new Runnable() {
                    public void run() {
                        dialog.cancel();
                    }
                });
            }
        });

        ctx.runOnUiThread(new Runnable() {
            public void run() {
                setAndShowDialog(ctx, dialogView, dialog, true);
            }
        });

        return dialog;
    }

    /**
     * Lists the favorites or playlists with checkboxes, using addedFavoritesList as a set of ids
     * that each map to themselves. Each click changes the caller's map in place, so Cancel does
     * not undo changes already made. Ok hands that same map to the listener.
     */
    @SuppressLint("UseSparseArrays")
    public static Dialog showFavoritesListDialog(final Activity ctx,
                                                 final OnSharingOkClickListener onSharingOkClickListener,
                                                 List<FavoritesOrPlayListBase> favoritesList,
                                                 final Map<Long, Long> addedFavoritesList, boolean isFavorites, boolean isSd) {
        final Dialog dialog = new Dialog(ctx, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
        LayoutInflater inflater = LayoutInflater.from(ctx);
        final LinearLayout dialogView = (LinearLayout) inflater.inflate(R.layout.dialog_favorites_list, null);
        final LinearLayout favoritesListLayout = (LinearLayout) dialogView.findViewById(R.id.favoritesListLayout);

        final ScrollView favoritesScrollView = (ScrollView) dialogView.findViewById(R.id.favoritesScrollView);
        ViewTreeObserver vto = favoritesScrollView.getViewTreeObserver();
        // After the first layout pass, the scroll view is limited to two thirds of the screen
        // height. Example: on a 1920 px screen maxH is 1280, so a 1500 px list is cut to 1280 and
        // scrolls. The listener removes itself so this runs once.
        vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                int h = favoritesScrollView.getHeight();
                DisplayMetrics displaymetrics = new DisplayMetrics();
                ctx.getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
                int maxH = displaymetrics.heightPixels*2/3;
                if(h>maxH){
                    LinearLayout.LayoutParams llp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, maxH);
                    llp.height = maxH;
                    favoritesScrollView.setLayoutParams(llp);
                }
                favoritesScrollView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
            }
        });
        // Without favorites, the title and subtitle switch to playlist wording.
        if (!isFavorites) {
            TextView subtitle = (TextView) dialogView.findViewById(R.id.subtitle);
            subtitle.setText(R.string.select_playlist_to_add_videos);
            TextView title = (TextView) dialogView.findViewById(R.id.title);
            title.setText(R.string.add_to_playlist);
        }

        // Each row's key is computed once per list item, and that item's click listener captures
        // it.
        for (final FavoritesOrPlayListBase listItem : favoritesList) {
            // HD entries are kept under the list id + 10000
            final long id = isSd ? listItem.getId() : listItem.getId() + Constants.DataBase.START_ID_FOR_HD;
            final LinearLayout layoutItem = (LinearLayout) inflater.inflate(R.layout.item_dialog_favorites_list, null);

            TextView shareTV = (TextView) layoutItem.findViewById(R.id.shareTV);
            shareTV.setTag(id);
            shareTV.setText(listItem.getName());

            // Rows whose key is already in the map start checked, and the rest keep the layout's
            // default icon.
            if (addedFavoritesList.get(id) != null) {
                ImageView shareCheckBox = (ImageView) layoutItem.findViewById(R.id.shareCheckBox);
                shareCheckBox.setImageDrawable(ctx.getResources().getDrawable(R.drawable.red_check_box_on));
            }

            layoutItem.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    ImageView shareCheckBox = (ImageView) layoutItem.findViewById(R.id.shareCheckBox);

                    // A missing key means unchecked, so the click checks the row and adds the key;
                    // otherwise it unchecks the row and removes the key.
                    if (addedFavoritesList.get(id) == null) {
                        shareCheckBox.setImageDrawable(ctx.getResources().getDrawable(R.drawable.red_check_box_on));
                        addedFavoritesList.put(id, id);
                    } else {
                        shareCheckBox.setImageDrawable(ctx.getResources().getDrawable(R.drawable.red_check_box_off));
                        addedFavoritesList.remove(id);
                    }
                }
            });
            favoritesListLayout.addView(layoutItem);
        }

        View ok = dialogView.findViewById(R.id.ok);
        ok.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The same map object that the rows edited is passed on, not a copy.
                onSharingOkClickListener.onFavoritesListDialogOkClick(addedFavoritesList);

                dialog.cancel();
            }
        });

        View cancel = dialogView.findViewById(R.id.cancel);
        cancel.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog.cancel();
            }
        });

        setAndShowDialog(ctx, dialogView, dialog, true);
        return dialog;
    }

    /**
     * Shows the dialog, then copies its current window attributes so only size and dimming change.
     * Width comes from network_dialog_w, and height either wraps the content or uses
     * network_dialog_h. The width may use at most the screen width minus two margins, and the
     * height at most the screen height minus four margins.
     */
    private static void setAndShowDialog(Activity ctx, View contentView, Dialog dialog, boolean isWrapContentH) {
        dialog.setContentView(contentView);

        dialog.setCanceledOnTouchOutside(false);
        dialog.show();

        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        lp.copyFrom(dialog.getWindow().getAttributes());
        DisplayMetrics displaymetrics = new DisplayMetrics();
        ctx.getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
        int height = displaymetrics.heightPixels;
        int width = displaymetrics.widthPixels;

        lp.width = ctx.getResources().getDimensionPixelSize(R.dimen.network_dialog_w);

        if (isWrapContentH) {
            lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        } else {
            lp.height = ctx.getResources().getDimensionPixelSize(R.dimen.network_dialog_h);
        }

        int dialog_margin = ctx.getResources().getDimensionPixelSize(R.dimen.dialog_margin);
        // Example: with a 720 px wide screen, a 20 px margin and an 800 px dimension, 800 + 40 >
        // 720, so the width becomes 680.
        if (lp.width + dialog_margin * 2 > width) {
            lp.width = width - dialog_margin * 2;
        }
        // WRAP_CONTENT is a negative constant, so this check only fires on screens shorter than
        // four margins and otherwise leaves wrapping in place.
        if (lp.height + dialog_margin * 4 > height) {
            lp.height = height - dialog_margin * 4;
        }
        // FLAG_DIM_BEHIND must be set for dimAmount to take effect; 0.5 dims the activity behind
        // the dialog to half.
        lp.dimAmount = 0.5f;
        lp.flags |= WindowManager.LayoutParams.FLAG_DIM_BEHIND;
        dialog.getWindow().setAttributes(lp);
    }
}
