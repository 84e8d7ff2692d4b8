/*
 * Displays one Message passed in the MESSAGE_OBJECT extra. Its HTML text goes into a WebView, and
 * its assets are split into three grids of video, audio and image attachments. A grid hides its
 * own layout when it holds nothing, and the whole attachments layout is hidden when the message
 * has no assets. Tapping an attachment opens the music, video or image attachment screen with the
 * asset and shared extras. The result starts as RESULT_OK and changes to RESULT_CANCELED only
 * through the delete action, which makes the message list reload.
 */
package com.calvalia.android.ui.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.GridView;

import com.calvalia.android.Constants;
import com.calvalia.android.adapters.MessageAttachmentsListAdapter;
import com.calvalia.android.db.DBManager;
import com.calvalia.android.model.Asset;
import com.calvalia.android.model.Message;
import com.calvalia.android.services.tasks.DeleteMessageTask;
import com.calvalia.android.util.UiUtils;
import com.wbcapp.android.R;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public class MessageActivity extends BaseActivity {

    private WebView webView;
    private Message message;
    private GridView videoGridView;
    private GridView audioGridView;
    private GridView imageGridView;
    private MessageAttachmentsListAdapter videoAdapter;
    private MessageAttachmentsListAdapter imageAdapter;
    private MessageAttachmentsListAdapter audioAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Set up front so a plain back press reports OK; only the delete action replaces it.
        setResult(Activity.RESULT_OK);
        message = (Message) getIntent().getSerializableExtra("MESSAGE_OBJECT");

        if (message.getAssets() == null || message.getAssets().size() == 0) {
            findViewById(R.id.attachmentsLayout).setVisibility(View.GONE);
        }

        // Must be found before refresh, which writes into it.
        webView = (WebView) findViewById(R.id.webView);
        refresh();

        AdapterView.OnItemClickListener attachmentClickListener = new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Read from the tapped grid's own adapter, so the asset always comes from the grid
                // that was touched.
                Asset asset = (Asset) parent.getAdapter().getItem(position);
                Intent intent = null;
                // An asset of any other type leaves intent null, so the tap opens nothing.
                if (asset.getType() == Constants.AssetTypes.AUDIO) {
                    intent = new Intent(MessageActivity.this, MessageAttachmentMusicActivity.class);
                } else if (asset.getType() == Constants.AssetTypes.VIDEO || asset.getType() == Constants.AssetTypes.TRAILER) {
                    intent = new Intent(MessageActivity.this, MessageAttachmentVideoActivity.class);
                } else if (asset.getType() == Constants.AssetTypes.IMAGE) {
                    intent = new Intent(MessageActivity.this, MessageAttachmentImageActivity.class);
                    // Because the image grid's adapter is imageAdapter, position is an index into
                    // this same list, and the image screen uses it as the first selection.
                    intent.putExtra("IMAGE_ASSETS", imageAdapter.getList());
                    intent.putExtra("POSITION", position);
                }

                if (intent != null) {
                    intent.putExtra("com.calvalia.android.intent.action.SELECTED_MENU_INDEX", Constants.Menu.Ids.MESSAGES);
                    intent.putExtra("ASSET_EXTRA", asset);
                    intent.putExtra("com.calvalia.android.intent.action.IS_SINGLE_VIDEO", true);
                    startActivity(intent);
                }
            }
        };

        if (message.getAssets() == null || message.getAssets().size() == 0) {
            findViewById(R.id.attachmentsLayout).setVisibility(View.GONE);
        } else {
            videoGridView = (GridView) findViewById(R.id.videoGrid);
            audioGridView = (GridView) findViewById(R.id.audioGrid);
            imageGridView = (GridView) findViewById(R.id.imageGrid);

            // Tiles are half of PackageActivityBase.getItemW and 0.857 as tall: a value of 400
            // gives itemW 200 and itemH (int) 171.4 = 171.
            int itemW = PackageActivityBase.getItemW(this) / 2;
            int itemH = (int) (itemW * 0.857f);

            // The video sublist also holds TRAILER assets, matching the click handler, which opens
            // both as video.
            videoAdapter = new MessageAttachmentsListAdapter(this,
                    getAssetsSubList(message.getAssets(), Constants.AssetTypes.VIDEO), itemW, itemH);
            audioAdapter = new MessageAttachmentsListAdapter(this,
                    getAssetsSubList(message.getAssets(), Constants.AssetTypes.AUDIO), itemW, itemH);
            imageAdapter = new MessageAttachmentsListAdapter(this,
                    getAssetsSubList(message.getAssets(), Constants.AssetTypes.IMAGE), itemW, itemH);

            videoGridView.setAdapter(videoAdapter);
            videoGridView.setOnItemClickListener(attachmentClickListener);
            audioGridView.setAdapter(audioAdapter);
            audioGridView.setOnItemClickListener(attachmentClickListener);
            imageGridView.setAdapter(imageAdapter);
            imageGridView.setOnItemClickListener(attachmentClickListener);

            // Each grid is hidden separately, so a message with only images shows only the image
            // grid.
            if (videoGridView.getAdapter().getCount() == 0) {
                findViewById(R.id.videoGridLayout).setVisibility(View.GONE);
            }

            if (audioGridView.getAdapter().getCount() == 0) {
                findViewById(R.id.audioGridLayout).setVisibility(View.GONE);
            }

            if (imageGridView.getAdapter().getCount() == 0) {
                findViewById(R.id.imageGridLayout).setVisibility(View.GONE);
            }
        }
    }

    /**
     * Keeps the original order and returns an empty list when nothing matches. Type 1 also takes
     * the type 4 assets, which open as video too. assets must not be null.
     */
    private List<Asset> getAssetsSubList(List<Asset> assets, int type) {
        List<Asset> result = new ArrayList<Asset>();
        for (Asset a: assets) {
            if (a.getType() == type || (type == Constants.AssetTypes.VIDEO && a.getType() == Constants.AssetTypes.TRAILER)) {
                result.add(a);
            }
        }
        return result;
    }

    @Override
    protected void setContentView() {
        setContentView(R.layout.activity_message);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.message_menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean res;
        // The delete request runs with no listener, so its outcome is not awaited; the local copy
        // goes at once. The screen closes at once with RESULT_CANCELED.
        if (item.getItemId() == R.id.action_delete) {
            DeleteMessageTask task = new DeleteMessageTask();
            task.setId(message.getId());
            getTaskManager().executeTask(task, null, null);
            try {
                DBManager.deleteMessage(this, message);
            } catch (SQLException e) {
                // A database failure is only logged; the screen still closes and reports the
                // delete.
                UiUtils.exception("MessageActivity", e);
            }
            setResult(Activity.RESULT_CANCELED);
            finish();
            res = true;
        } else {
            res = super.onOptionsItemSelected(item);
        }
        return res;
    }

    @Override
    protected void refresh() {
        // TextUtils.isEmpty is true for both null and "", so a message without text hides the
        // WebView.
        if (TextUtils.isEmpty(message.getText())) {
            webView.setVisibility(View.GONE);
        } else {
            // loadData would read the text as a URL, so '%' and '#' are loaded as they are here.
            webView.loadDataWithBaseURL(null, message.getText(), "text/html", "UTF-8", null);
        }
    }
}
