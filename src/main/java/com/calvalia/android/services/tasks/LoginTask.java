/*
 * Logs a user in with email and password, or with Facebook credentials, using two HTTP posts in
 * sequence. The constructor builds the form fields; doInBackground adds device info, posts them to
 * the login URL and, if TokenParser reports success, saves the token and requests the user with
 * that token in the query string. When the second call succeeds it saves the user, sets up the
 * favorites and playlist data and sends the push token; any failure sets the error flag.
 */
package com.calvalia.android.services.tasks;

import android.text.TextUtils;
import android.util.Log;

import com.calvalia.android.App;
import com.calvalia.android.Constants;
import com.calvalia.android.bl.NotificationsBl;
import com.calvalia.android.model.TaskResult;
import com.calvalia.android.model.TaskResultInfo;
import com.calvalia.android.model.User;
import com.calvalia.android.parsers.TokenParser;
import com.calvalia.android.services.BaseTask;
import com.calvalia.android.ui.activities.BaseActivity;
import com.calvalia.android.util.HttpUtil;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.message.BasicNameValuePair;

/**
 * This class is used for login to the application:
 * it posts the login request to the server and, if it is successful, saves the API token
 * and posts a second request for getting the user info
 * */
public final class LoginTask extends BaseTask<Void> {
	
	private BaseActivity context;
	private String accountEmail;
	private String accountPassword;
	/**
	 * Form fields for the login post; doInBackground replaces this with a token-only list for the
	 * user request.
	 */
	private List<NameValuePair> data;
		
	public LoginTask(BaseActivity context, String accountEmail, String accountPassword) {
		super(true);
		this.context = context;
		this.accountEmail = accountEmail;
		this.accountPassword = accountPassword;
		
		data = new ArrayList<NameValuePair>();
		data.add(new BasicNameValuePair("email", accountEmail));
		data.add(new BasicNameValuePair("password", accountPassword));
	}
	
	public LoginTask(BaseActivity context, String accountEmail, String accountPassword, String facebookId, String facebookToken) {
		super(true);
		this.context = context;
		this.accountEmail = accountEmail;
		this.accountPassword = accountPassword;
		
		data = new ArrayList<NameValuePair>();
		data.add(new BasicNameValuePair("email", accountEmail));
        // An empty or null password is left out, so a Facebook login can send only the email and
        // the Facebook fields.
        if (!TextUtils.isEmpty(accountPassword)) {
            data.add(new BasicNameValuePair("password", accountPassword));
        }
		data.add(new BasicNameValuePair("facebook_id", facebookId));
		data.add(new BasicNameValuePair("facebook_token", facebookToken));
	}
	
	@Override
	protected TaskResult<Void> doInBackground(List<NameValuePair>... params) {

		TaskResult<Void> result = new TaskResult<Void>();
		 try {
			 App app = (App)context.getApplication();
			 // Device info is appended to the form fields before the first post.
			 app.addDeviceInfoForLogin(data);

			String rssJson = HttpUtil.post(Constants.Urls.LOGIN_USER_URL, data);
			 
			 TokenParser rssParser = new TokenParser(rssJson);
			 TaskResultInfo taskResultInfo = rssParser.getTaskResultInfo(data);
			 result.setInfo(taskResultInfo);
			 if (taskResultInfo.getStatus()) {
				 String token = rssParser.getToken();
				 // The token is saved before the user request is built; the user is filled in only
				 // after the second call succeeds.
				 app.saveTokenAndUserInfo(token, null);
				 
				 data = new ArrayList<NameValuePair>();
				 app.addToken(data);
				 String paramString = URLEncodedUtils.format(data, "utf-8");
				 rssJson = HttpUtil.post(Constants.Urls.USER_URL + "?" + paramString, null);
				 TokenParser userParser = new TokenParser(rssJson);
				 TaskResultInfo userResultInfo = userParser.getTaskResultInfo(data);
				 if (userResultInfo.getStatus()) {
					 User user = userParser.getUser();
					 // The password given to the constructor is put on the parsed user before
					 // saving; for a Facebook login without one, this is the empty or null value
					 // that was passed in.
					 user.setPassword(accountPassword);
					 app.saveTokenAndUserInfo(token, user);
					 LogoutTask.getDataByLogin(context);
					 //this is for sending the push token to the server
					 NotificationsBl.sendPushToken(context);
				 } else {
					 result.setError(true);
					 // Unless the server message mentions a required privacy-policy acceptance,
					 // the saved token is cleared, so a failed user lookup leaves the app logged
					 // out; in that one case the token is kept.
					 if (!userResultInfo.getMainMessage().contains("Privacy policy accept required")) {
						 app.saveTokenAndUserInfo(null, null);
					 }
					 // The user request's info replaces the login info, so the caller sees the
					 // message from the second call.
					 result.setInfo(userResultInfo);
				 }		 
			 } else {
				 result.setError(true);
			 }
	     } catch (Exception e) {
	    	 result.setError(true);
	    	 Log.e("ichannelsports", "LoginTask", e);
	     }
	     return result;
	}
}
