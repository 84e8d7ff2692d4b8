/*
 * Builds share messages about an optional content node and sends them to Google+, Pinterest,
 * Facebook, Twitter, SMS and email through intents, browser pages or a dialog, recording each
 * share with AnalitycsBl. The text builders switch on the node type and fall back to generic app
 * wording when the node is null. The SMS text is also the message for Google+, Pinterest and
 * Twitter. Google+ sharing is asynchronous: shareViaGooglePlus connects a PlusClient, and a
 * connection callback fires the share intent. Facebook sharing logs in first and opens the feed
 * dialog only once the session reaches OPENED.
 */
package com.calvalia.android.util;

import android.content.Intent;
import android.content.IntentSender;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.widget.Toast;

import com.facebook.FacebookException;
import com.facebook.FacebookOperationCanceledException;
import com.facebook.Session;
import com.facebook.SessionState;
import com.facebook.widget.WebDialog;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesClient;
import com.google.android.gms.plus.PlusClient;
import com.google.android.gms.plus.PlusShare;
import com.calvalia.android.Constants;
import com.calvalia.android.bl.AnalitycsBl;
import com.calvalia.android.model.Node;
import com.calvalia.android.ui.activities.BaseActivity;
import com.wbcapp.android.R;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.message.BasicNameValuePair;

public class SharingHelper{
	/**
	 * The activity starts every share intent and is the context for builders and toasts; the node
	 * may be null, and every text builder checks for that.
	 */
	private BaseActivity context;
	private Node node;
	/**
	 * Set only by shareViaGooglePlus; a second call replaces it with a fresh client.
	 */
	private PlusClient plusClient;

	public SharingHelper(BaseActivity context, Node node){
		this.context = context;
		this.node = node;
	}

	/* Google + */

	public void shareViaGooglePlus(){
		plusClient = new PlusClient.Builder(context, new GooglePlusConnectionCallbacks(plusClient), new GooglePlusConnectionFailedListener())
			.setVisibleActivities("http://schemas.google.com/AddActivity", "http://schemas.google.com/BuyActivity")
			.build();
		// Connecting only starts the process; the share intent is sent later from a callback.
		plusClient.connect();
        // The share is recorded as soon as the connection starts, whether or not it later
        // succeeds.
        AnalitycsBl.share(context, node, "Google+");
	}

	private class GooglePlusConnectionCallbacks implements GooglePlayServicesClient.ConnectionCallbacks{
		private PlusClient plusClient;

		public GooglePlusConnectionCallbacks(PlusClient plusClient){
			this.plusClient = plusClient;
		}

        @Override
		public void onConnected(Bundle bundle){
            Intent shareIntent;
            // The image is attached as content URL only when the node has a list image URL;
            // otherwise only the text is shared.
            if(node != null && node.getListImageUrl() != null){
			    shareIntent = new PlusShare.Builder(context).setType("text/plain").setText(getSmsSharingText()).setContentUrl(Uri.parse(node.getListImageUrl())).getIntent();
            }
            else{
                shareIntent = new PlusShare.Builder(context).setType("text/plain").setText(getSmsSharingText()).getIntent();
            }
			// Request code 0 is used for the share result.
			context.startActivityForResult(shareIntent, 0);

			// The client handed to the constructor is still null then: shareViaGooglePlus builds the
			// client with these callbacks, so the one it keeps is disconnected.
			if(SharingHelper.this.plusClient != null){
				SharingHelper.this.plusClient.disconnect();
			}
		}

        @Override
		public void onDisconnected(){

		}
	}

	private class GooglePlusConnectionFailedListener implements GooglePlayServicesClient.OnConnectionFailedListener{
        private ConnectionResult mConnectionResult;
        private static final int REQUEST_CODE_RESOLVE_ERR = 9000;

        @Override
        public void onConnectionFailed(ConnectionResult result) {
			// A failure without a resolution shares nothing; only the result is stored.
			if (result.hasResolution()) {
				try {
					// Opens the resolution UI under request code 9000; the share intent below is
					// still launched straight after, without waiting for that result.
					result.startResolutionForResult(context, REQUEST_CODE_RESOLVE_ERR);
				}
				catch(IntentSender.SendIntentException e) {
					// This listener has no client of its own, so this reconnects the outer client,
					// which reaches onConnected again if it succeeds.
					plusClient.connect();
				}

				Intent shareIntent;
				if(node != null && node.getListImageUrl() != null){
					shareIntent = new PlusShare.Builder(context)
						.setType("text/plain")
						.setText(getSmsSharingText())
						.setContentUrl(Uri.parse(node.getListImageUrl()))
						.getIntent();
				}
				else{
					shareIntent = new PlusShare.Builder(context)
						.setType("text/plain")
						.setText(getSmsSharingText())
						.getIntent();
				}
				context.startActivityForResult(shareIntent, 0);

				if(plusClient != null){
					plusClient.disconnect();
				}
			}
			mConnectionResult = result;
		}
	}

	/* Pintrest */

	public void shareViaPinterest(){
		// The pin-creation page opens in a browser or any app that handles the URL.
		Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(getPintrestUrl()));
		context.startActivity(browserIntent);
        AnalitycsBl.share(context, node, "Pinterest");
	}

	/**
	 * Builds a form-encoded query in UTF-8, so spaces become "+", e.g.
	 * description=Check+out+the+News+Channel!+...; the media pair is left out when the node is
	 * null.
	 */
	private String getPintrestUrl(){
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("url", Constants.Urls.GOOGLE_PLAY_LINK));
		if(node != null){
			params.add(new BasicNameValuePair("media", node.getListImageUrl()));
		}
		params.add(new BasicNameValuePair("description", getSmsSharingText()));
		String paramsUrl = URLEncodedUtils.format(params, "utf-8");

		return "http://pinterest.com/pin/create/button/?" + paramsUrl;
	}

	/* Facebook */

	public void shareViaFacebook(){
		com.calvalia.android.ui.Utils.loginWithFacebook(context, new Session.StatusCallback(){
			@Override
			public void call(Session session, SessionState state, Exception exception){
				// Any other state, including a failed or closed session, is ignored, so a failed
				// login shows no message.
				if(state == SessionState.OPENED){
					publishFeedDialog();
				}
			}
		});
        // Recorded before login finishes; publishFeedDialog records Facebook again when a post id
        // comes back.
        AnalitycsBl.share(context, node, "Facebook");
	}

	/* Twitter */

	public void shareViaTwitter(){
		// Uri.encode percent-encodes the whole text, so a space becomes %20 and "@" becomes %40
		// inside the text parameter.
		Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://twitter.com/intent/tweet?text=" + Uri.encode(getSmsSharingText() + " via @VideoAppNews")));
		context.startActivity(browserIntent);
        AnalitycsBl.share(context, node, "Twitter");
	}

	/* SMS */

	public void shareViaSms(){
		// "smsto:" with no number lets the messaging app ask for a recipient, while "sms_body"
		// pre-fills the message.
		Uri uri = Uri.parse("smsto:");
		Intent intent = new Intent(Intent.ACTION_SENDTO, uri);
		intent.putExtra("sms_body", getSmsSharingText());
		context.startActivity(intent);
        AnalitycsBl.share(context, node, "SMS");
	}

	/* Email */

	public void shareViaEmail(){
		List<String> res = getEmailSharingText();
		// The chooser is left to the system; the text/html type matches the HTML body built below.
		Intent shareIntent = new Intent(android.content.Intent.ACTION_SEND);
		shareIntent.setType("text/html");
		// The list from getEmailSharingText is ordered: 0 subject, 1 message, 2 footer template.
		shareIntent.putExtra(android.content.Intent.EXTRA_SUBJECT,  res.get(0));
		// Html.fromHtml turns the joined HTML into styled text, so the anchors reach the mail app
		// as links.
		shareIntent.putExtra(android.content.Intent.EXTRA_TEXT, Html.fromHtml(res.get(1) + "<br/> <br/>" + res.get(2)));
		context.startActivity(shareIntent);
        AnalitycsBl.share(context, node, "Email");
	}

	/* Sharing text */

	private void publishFeedDialog(){
		Bundle params = new Bundle();
		params.putString("name", "iChannel app for Android");
		params.putString("caption", getFacebookSharingText());
		// With no node, description and picture are put as null.
		params.putString("description", node != null ? node.getInnerDescription() : null);
		params.putString("link", Constants.Urls.GOOGLE_PLAY_LINK);
		params.putString("picture", node != null ? node.getListImageUrl() : null);

		// Reads the active session, which the caller has just opened, since shareViaFacebook calls
		// this only in the OPENED state.
		WebDialog feedDialog = (new WebDialog.FeedDialogBuilder(context, Session.getActiveSession(), params)).setOnCompleteListener(new WebDialog.OnCompleteListener(){
			@Override
			public void onComplete(Bundle values, FacebookException error){
				// A post id means it was published; no error but no post id is treated as
				// cancelled, as is FacebookOperationCanceledException; any other error shows the
				// error toast.
				if(error == null){
					final String postId = values.getString("post_id");
					if(postId != null){
						Toast.makeText(context, context.getString(R.string.publish_success), Toast.LENGTH_SHORT).show();
                        AnalitycsBl.share(context, node, "Facebook");
					}
					else{
						Toast.makeText(context.getApplicationContext(), context.getString(R.string.publish_canceled), Toast.LENGTH_SHORT).show();
					}
				}
				else if(error instanceof FacebookOperationCanceledException){
					Toast.makeText(context.getApplicationContext(), context.getString(R.string.publish_canceled), Toast.LENGTH_SHORT).show();
				}
				else{
					Toast.makeText(context.getApplicationContext(), context.getString(R.string.publish_error), Toast.LENGTH_SHORT).show();
				}
			}

		}).build();
		feedDialog.show();
	}

	/**
	 * Returns subject, HTML message and HTML footer in that order. For a LINK node the message
	 * ends in an anchor to the node URL instead of the formatted store link.
	 */
	private List<String> getEmailSharingText(){
		String template = "Sent from the <a href=\"" + Constants.Urls.GOOGLE_PLAY_LINK + "\">iChannel App</a>. <br/> <a href=\"http://www.videoapp.example\">www.videoapp.example</a> | Facebook | Twitter <br/>";
		String subject, text;
		if(node == null){
			subject = "iChannel App";
			text = "Download the iChannel App Today! " + Constants.Urls.GOOGLE_PLAY_LINK_FORMATTED;
		}
		else{
			subject = "iChannel: " + node.getName();
			switch(node.getType()){
				case Constants.Types.NETWORK:
					text = "Checkout the iChannel " + node.getName() + " Network! " + Constants.Urls.GOOGLE_PLAY_LINK_FORMATTED;
					break;
				case Constants.Types.CATEGORY:
					text = "Checkout the iChannel " + node.getName() + " Category! " + Constants.Urls.GOOGLE_PLAY_LINK_FORMATTED;
					break;
				case Constants.Types.CHANNEL:
					text = "Check out the " + node.getName() + " Channel! " + Constants.Urls.GOOGLE_PLAY_LINK_FORMATTED;
					break;
				case Constants.Types.LINK:
					text = "Check out " + node.getName() + " on iChannel! <a href=\"" + node.getUrl() + "\">" + node.getUrl() + "</a>";
					break;
				default:
					text = "Check out " + node.getName() + " on iChannel! " + Constants.Urls.GOOGLE_PLAY_LINK_FORMATTED;
			}
		}

		List<String> res = new ArrayList<String>();
		res.add(subject);
		res.add(text);
		res.add(template);
		return res;
	}

	/**
	 * Same wording as getSmsSharingText except for the null-node sentence, which also asks to
	 * download.
	 */
	private String getFacebookSharingText(){
		String text;
		if(node == null){
			text = "Check out and download the iChannel App Today! " + Constants.Urls.GOOGLE_PLAY_LINK;
		}
		else{
			switch(node.getType()){
				case Constants.Types.NETWORK:
					text = "Checkout the iChannel " + node.getName() + " Network! " + Constants.Urls.GOOGLE_PLAY_LINK;
					break;
				case Constants.Types.CATEGORY:
					text = "Checkout the iChannel " + node.getName() + " Category! " + Constants.Urls.GOOGLE_PLAY_LINK;
					break;
				case Constants.Types.CHANNEL:
					text = "Check out the " + node.getName() + " Channel! " + Constants.Urls.GOOGLE_PLAY_LINK;
					break;
				case Constants.Types.LINK:
					text = "Check out " + node.getName() + " on iChannel! " + node.getUrl();
					break;
				default:
					text = "Check out " + node.getName() + " on iChannel! " + Constants.Urls.GOOGLE_PLAY_LINK;
			}
		}
		return text;
	}

	private String getPinteresetSharingText(){
		String text;
		if(node == null){
			text = "Check out the iChannel App Today! ";
		}
		else{
			switch(node.getType()){
				case Constants.Types.NETWORK:
					text = "Checkout the iChannel " + node.getName() + " Network! ";
					break;
				case Constants.Types.CATEGORY:
					text = "Checkout the iChannel " + node.getName() + " Category! ";
					break;
				case Constants.Types.CHANNEL:
					text = "Check out the " + node.getName() + " Channel! ";
					break;
				case Constants.Types.LINK:
					text = "Check out " + node.getName() + " on iChannel! ";
					break;
				default:
					text = "Check out " + node.getName() + " on iChannel! ";
			}
		}

		return text;
	}

	/**
	 * Example: a CHANNEL node named "News" gives "Check out the News Channel! " followed by the
	 * store link; a LINK node ends with its own URL instead.
	 */
	private String getSmsSharingText(){
		String text;
		if(node == null){
			text = "Check out the iChannel App Today! " + Constants.Urls.GOOGLE_PLAY_LINK;
		}
		else{
			switch(node.getType()){
				case Constants.Types.NETWORK:
					text = "Checkout the iChannel " + node.getName() + " Network! " + Constants.Urls.GOOGLE_PLAY_LINK;
					break;
				case Constants.Types.CATEGORY:
					text = "Checkout the iChannel " + node.getName() + " Category! " + Constants.Urls.GOOGLE_PLAY_LINK;
					break;
				case Constants.Types.CHANNEL:
					text = "Check out the " + node.getName() + " Channel! " + Constants.Urls.GOOGLE_PLAY_LINK;
					break;
				case Constants.Types.LINK:
					text = "Check out " + node.getName() + " on iChannel! " + node.getUrl();
					break;
				default:
					text = "Check out " + node.getName() + " on iChannel! " + Constants.Urls.GOOGLE_PLAY_LINK;
			}
		}
		return text;
	}
}
