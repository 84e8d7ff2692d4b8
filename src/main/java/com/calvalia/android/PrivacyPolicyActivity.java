/*
 * Fetches a policy text from the server, shows it in a WebView and sends the user's acceptance
 * back. onCreate shows a progress dialog and runs a one-shot fetch task. That task reads
 * result.node.description_html and the node id, then loads the HTML and closes the dialog. Tapping
 * accept starts a new send task that posts that id with the user token. A reply with status 1
 * opens the first item of the first menu tab and closes this screen. The two tasks share mTermsId,
 * so an accept made before the fetch has parsed an id sends 0. Pressing back clears the saved
 * token and user info before leaving.
 */
package com.calvalia.android;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.calvalia.android.model.MenuItem;
import com.calvalia.android.util.HttpUtil;
import com.calvalia.android.util.UiUtils;
import com.wbcapp.android.R;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class PrivacyPolicyActivity extends ActionBarActivity
{

	private WebView mWebView;
	private ProgressDialog mDialog;
	/**
	 * Written by the fetch task on its background thread and read by the send task. It keeps the
	 * int default of 0 until the fetch parses an id.
	 */
	private int mTermsId;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		prepareActionBar();
		setContentView(R.layout.activity_privacy_policy);

		mWebView = (WebView) findViewById(R.id.web_view);
		mWebView.setBackgroundColor(Color.TRANSPARENT);
		mWebView.getSettings().setSupportZoom(true);
		mWebView.getSettings().setJavaScriptEnabled(true);
		mWebView.getSettings().setBuiltInZoomControls(true);

		mDialog = new ProgressDialog(this);
		mDialog.setMessage(getString(R.string.lbl_please_wait));
		// The same dialog is reused by onClickAccept, so both tasks must dismiss it.
		mDialog.show();
		// The dialog stays up until the fetch task's onPostExecute dismisses it.
		mGetPolicyTask.execute();
	}

	@Override
	public void onBackPressed()
	{
		// clear user token and info
		((App) getApplication()).saveTokenAndUserInfo(null, null);
		super.onBackPressed();
	}

	public void onClickAccept(View view)
	{
		// The dialog is shown again here and is dismissed in SendPolicyTask.onPostExecute whatever
		// the reply.
		mDialog.show();
		// A task runs once, so each tap sends the acceptance with a new one.
		new SendPolicyTask().execute();
	}

	/**
	 * Created once as a field. An AsyncTask can only be executed once, so only onCreate may start
	 * it.
	 */
	private AsyncTask<Void, Void, String> mGetPolicyTask = new AsyncTask<Void, Void, String>()
	{

		@Override
		protected String doInBackground(Void... args)
		{
			List<NameValuePair> qparams = new ArrayList<NameValuePair>();
			((App) getApplication()).addToken(qparams);
			String paramString = URLEncodedUtils.format(qparams, "utf-8");

			// Only the token travels in the query string; the POST is sent with no body.
			String url = Constants.Urls.POLICY_URL + "?" + paramString;
			// call to API
			String rssJson = HttpUtil.post(url, null);
			// The result starts empty, so a parse failure loads an empty page and the dialog is
			// still dismissed.
			String result = "";
			try
			{
				JSONObject json = new JSONObject(rssJson);
				json = json.getJSONObject("result");
				json = json.getJSONObject("node");
				result = json.getString("description_html");
				// The id is read after description_html, so if the description is missing,
				// mTermsId keeps its earlier value.
				mTermsId=json.getInt("id");
			}
			catch (JSONException e)
			{
				UiUtils.exception("Privacy Policy: ", e);

			}

			return result;
		}

		protected void onPostExecute(String result)
		{
			super.onPostExecute(result);
			mWebView.stopLoading();
			// A null base URL loads the string as inline HTML, not as a page address.
			mWebView.loadDataWithBaseURL(null, result, "text/html", "UTF-8", null);// load
																					// body
																					// text.
			mWebView.clearHistory();
			mDialog.dismiss();
		}
	};

	private class SendPolicyTask extends AsyncTask<Void, Void, String>
	{

		@Override
		protected String doInBackground(Void... args)
		{
			List<NameValuePair> qparams = new ArrayList<NameValuePair>();
			((App) getApplication()).addToken(qparams);
			// add node id
			qparams.add(new BasicNameValuePair("node_id", "" + mTermsId));
			String paramString = URLEncodedUtils.format(qparams, "utf-8");

			// The token and node_id go in the query string, and the POST body is again null.
			String url = Constants.Urls.POLICY_ACCEPT_URL + "?" + paramString;
			// call to API
			String rssJson = HttpUtil.post(url, null);

			try
			{
				JSONObject json = new JSONObject(rssJson);
				int status = json.getInt("status");
				// Only status 1 counts as accepted. Any other status or an unparsable reply
				// returns null, which leaves the activity open with the dialog closed.
				if (status == 1)
				{
					return "OK";
				}
			}
			catch (JSONException e)
			{
				UiUtils.exception("Privacy Policy: ", e);
			}
			return null;
		}

		protected void onPostExecute(String result)
		{
			super.onPostExecute(result);
			mDialog.dismiss();
			// A null result (a failed or refused acceptance) skips navigation, so the user stays
			// on the policy.
			if (!TextUtils.isEmpty(result))
			{
				if (result.equals("OK"))
				{
					// start next activity
					MenuItem menuItem = App.menuTaskResult.get(0).get(0);// first
																			// tab,
																			// first
																			// element
					Class<?> activityClass = Constants.MENU_ITEMS_MAP.get(menuItem.getType());
					// The activity class is looked up from the item's type, and the menu index is
					// looked up from that class in a second map.
					Intent firstScreenIntent = new Intent(PrivacyPolicyActivity.this, activityClass);
					firstScreenIntent.putExtra("com.calvalia.android.intent.action.SELECTED_MENU_INDEX",
							Constants.MENU_IDS_MAP.get(activityClass));
					firstScreenIntent.putExtra("com.calvalia.android.intent.action.MENU_ITEM", menuItem);
					firstScreenIntent.putExtra("com.calvalia.android.intent.action.SCREEN_TITLE", menuItem.getTitle());
					startActivity(firstScreenIntent);
					// Finishing here removes the policy screen from the back stack.
					PrivacyPolicyActivity.this.finish();
				}
			}
		}
	}

	/**
	 * The custom title view is inflated with no parent, so its match-parent size must be given
	 * explicitly when it is set on the bar.
	 */
	protected void prepareActionBar()
	{
		TextView screenTitle = (TextView) LayoutInflater.from(this).inflate(R.layout.action_bar_title, null);
		ActionBar bar = getSupportActionBar();
		bar.setCustomView(screenTitle, new ActionBar.LayoutParams(ActionBar.LayoutParams.MATCH_PARENT,
				ActionBar.LayoutParams.MATCH_PARENT));
		bar.setDisplayShowCustomEnabled(true);
		bar.setBackgroundDrawable(new ColorDrawable(App.actionbarColor));
		this.getSupportActionBar().setDisplayShowHomeEnabled(false);
		bar.setDisplayShowTitleEnabled(true);
		screenTitle.setText("Privacy Policy");
	}

}
