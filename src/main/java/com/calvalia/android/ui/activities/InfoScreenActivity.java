/*
 * Shows a node's children as tabs, one per child name in sortChildren order. The selected child's
 * HTML description goes in a WebView, or its plain description in a TextView when the HTML is
 * empty, and the child's image goes in the logo. onCreate starts a GetNodeTask; handleTaskResult
 * stores the returned node and rebuilds the tabs. A GetNodeFromDBTask result is shown at once and
 * followed by the same server request. Navigations inside the WebView open LinkNodeActivity with
 * the URL instead of loading in place.
 */
package com.calvalia.android.ui.activities;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.URLSpan;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.calvalia.android.Constants;
import com.calvalia.android.model.Node;
import com.calvalia.android.model.TaskResult;
import com.calvalia.android.model.TaskResultInfo;
import com.calvalia.android.services.tasks.GetNodeFromDBTask;
import com.calvalia.android.services.tasks.GetNodeTask;
import com.calvalia.android.ui.AppTabs;
import com.calvalia.android.ui.TabsImplementor;
import com.calvalia.android.util.imageloader.ImageLoader;
import com.wbcapp.android.R;

import java.util.ArrayList;
import java.util.List;

public class InfoScreenActivity extends BaseActivity implements TabsImplementor{

    private WebView mWebView;
    private ProgressBar progressBar;
    private ImageLoader mImageLoader;

    private AppTabs appTabs;
    private ImageView logo;
    private TextView text;

    private Node node;

    @Override
    protected void setContentView() {
        setContentView(R.layout.activity_info_screen);
    }

    @Override
    protected void setViews(){
        super.setViews();
        logo  = (ImageView) findViewById(R.id.logo);
        // Replaced in setupTabs once a node arrives; until then node is null and getTabsNames
        // returns an empty list.
        appTabs = new AppTabs(this, this);
        text = (TextView) findViewById(R.id.text);

        progressBar = (ProgressBar) findViewById(R.id.progress_bar);
        mWebView = (WebView) findViewById(R.id.web_view);
        // A transparent background lets the layout behind show through, and JavaScript is enabled
        // for the description HTML.
        mWebView.setBackgroundColor(Color.TRANSPARENT);
        mWebView.getSettings().setSupportZoom(true);
        mWebView.getSettings().setJavaScriptEnabled(true);
        mWebView.getSettings().setBuiltInZoomControls(true);
        mWebView.setWebViewClient(new WebClient());
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Created before refresh so the loader exists when a result reaches setupTabs.
        mImageLoader = new ImageLoader(this);

        refresh();
    }


    @Override
    protected void refresh(){
        GetNodeTask task = new GetNodeTask(this, getId(), -1, false, true, true, true);
        task.setSetImageUrlToChildren(true);
        getTaskManager().executeTask(task, this, null);

    }

    @Override
    public void handleTaskResult(TaskResult taskResult) {
        Class taskClass = null;
        TaskResultInfo taskResultInfo = taskResult.getInfo();
        if (taskResultInfo != null)
            taskClass = taskResultInfo.getTaskClass();
         // A cached node is drawn at once, then the server copy is requested; its GetNodeTask
         // result lands in the next branch and redraws.
         if (GetNodeFromDBTask.class.equals(taskClass)) {
            node = (Node) taskResult.getResult();
            setupTabs();
            GetNodeTask task = new GetNodeTask(this, getId(), -1, false, true, true, true);
            task.setSetImageUrlToChildren(true);
            getTaskManager().executeTask(task, this, null);
        } else if (GetNodeTask.class.equals(taskClass)) {
            node = (Node) taskResult.getResult();
            setupTabs();
        }
    }

    private void setupTabs() {

        mImageLoader.DisplayImage(node.getImageUrl(), logo);

        // A fresh AppTabs is built after node is set, so the tab names come from the new children.
        appTabs = new AppTabs(this, this);
        appTabs.setViews();

        // Opens the first sorted child. With no children the name is null, and onTabChanged ends
        // in its catch.
        onTabChanged(getStartCurrentTabName());

    }

    @Override
    public List<String> getTabsNames() {
        ArrayList<String> sectionNames = new ArrayList<String>();
        // Returns an empty list when node or its children are missing, so no tabs are offered.
        if (node != null && node.getChildren() != null && node.getChildren().size() > 0) {
            List<Node> children = node.sortChildren();
            for (Node n : children) {
                sectionNames.add(n.getName());
            }
        }
        return sectionNames;
    }

    @Override
    public String getStartCurrentTabName() {
        // Uses the same sortChildren order as getTabsNames, so the start tab is the first listed
        // name.
        return node != null && node.getChildren() != null && node.getChildren().size() > 0 ? node.sortChildren().get(0).getName() : null;
    }

    @Override
    public int getPageLayoutId() {
        return -1;
    }


    @Override
    public void onTabChanged(String currentTab) {

        try {
            // The tab name is mapped back to a child by its position in getTabsNames, which
            // follows the same sortChildren order. Duplicate names resolve to the first match:
            // with names [A, B, A], picking the third tab gives indexOf 0 and shows the first A.
            final String html =  node.sortChildren().get(getTabsNames().indexOf(currentTab)).getDescriptionHtml();
            if (TextUtils.isEmpty(html)) {
                mWebView.setVisibility(View.GONE);
                progressBar.setVisibility(View.GONE);
                text.setVisibility(View.VISIBLE);
                text.setText(node.sortChildren().get(getTabsNames().indexOf(currentTab)).getDescription());
                // LinkMovementMethod makes links in the plain description respond to taps.
                text.setMovementMethod(LinkMovementMethod.getInstance());
            } else {
                mWebView.setVisibility(View.VISIBLE);
                // The spinner stays visible until WebClient.onPageFinished hides it.
                progressBar.setVisibility(View.VISIBLE);
                text.setVisibility(View.GONE);

                // Stops any page still loading, loads the HTML with no base URL, and clears back
                // history.
                mWebView.stopLoading();
                mWebView.loadDataWithBaseURL(null, html, "text/html", "UTF-8", null);
                mWebView.clearHistory();
            }

            mImageLoader.DisplayImage(node.sortChildren().get(getTabsNames().indexOf(currentTab)).getImageUrl(), logo);
        } catch (Exception e) {
            return;
        }
    }


    private class WebClient extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            Intent intent = new Intent(InfoScreenActivity.this, LinkNodeActivity.class);
            intent.putExtra("com.calvalia.android.intent.action.SELECTED_MENU_INDEX", Constants.Menu.Ids.LINK);
            intent.putExtra("com.calvalia.android.intent.action.URL", url);
            startActivity(intent);
            return true;
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            progressBar.setVisibility(View.GONE);
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
        }


    }



    /**
     * Swaps a URLSpan for a ClickableSpan over the same range and flags, so a tap opens
     * LinkNodeActivity with the span's URL instead of the default handler.
     */
    private void makeLinkClickable(SpannableStringBuilder strBuilder, final URLSpan span)
    {
        int start = strBuilder.getSpanStart(span);
        int end = strBuilder.getSpanEnd(span);
        int flags = strBuilder.getSpanFlags(span);
        ClickableSpan clickable = new ClickableSpan() {
            public void onClick(View view) {
                Intent intent = new Intent(InfoScreenActivity.this, LinkNodeActivity.class);
                intent.putExtra("com.calvalia.android.intent.action.SELECTED_MENU_INDEX", Constants.Menu.Ids.LINK);
                intent.putExtra("com.calvalia.android.intent.action.URL", span.getURL());
                startActivity(intent);
            }
        };
        // Start, end and flags are read before the old span is removed, because a removed span no
        // longer reports its position.
        strBuilder.setSpan(clickable, start, end, flags);
        strBuilder.removeSpan(span);
    }
}
