/*
 * Downloads the feature list, saves it to the database and stores it on the App object. It falls
 * back to the database copy when the server reports failure or anything throws. Results land in
 * App's features, not in the TaskResult, which is never given a value here.
 */
package com.calvalia.android.services.tasks;

import android.content.Context;
import android.util.Log;

import com.calvalia.android.App;
import com.calvalia.android.Constants;
import com.calvalia.android.db.DBManager;
import com.calvalia.android.model.Feature;
import com.calvalia.android.model.TaskResult;
import com.calvalia.android.model.TaskResultInfo;
import com.calvalia.android.parsers.FeaturesParser;
import com.calvalia.android.services.BaseTask;
import com.calvalia.android.ui.activities.BaseActivity;
import com.calvalia.android.util.HttpUtil;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.client.utils.URLEncodedUtils;

public final class GetFeaturesTask extends BaseTask<Void> {

	private BaseActivity context;

	public GetFeaturesTask(BaseActivity context) {
		super(false);
		this.context = context;
	}

	@Override
	protected TaskResult<Void> doInBackground(List<NameValuePair>... params) {
		TaskResult<Void> result = new TaskResult<Void>();
		try {
			getFeatures(context);
		} catch (Exception e) {
			result.setError(true);
			Log.e("ichannelsports", " GetFeaturesTask", e);
		}
		return result;
	}

	/**
	 * Can be called directly without the task. It catches every exception itself, so none reaches
	 * the caller, and App ends up with either fresh or cached features.
	 */
	public static void getFeatures(BaseActivity context) {
		try {
			List<NameValuePair> data = new ArrayList<NameValuePair>();
			App app = (App) context.getApplication();
			app.addToken(data);
			String paramString = URLEncodedUtils.format(data, "utf-8");
			String rssJson = HttpUtil.post(Constants.Urls.GET_FEATURES_URL + "?" + paramString, null);
			FeaturesParser featuresParser = new FeaturesParser(rssJson);
			TaskResultInfo taskResultInfo = featuresParser.getTaskResultInfo(data);
			if (taskResultInfo.getStatus()) {
				List<Feature> list = featuresParser.getFeatures();
				// Saving comes before setFeatures, so a throw while saving skips the App update
				// and falls into the catch, which reloads from the database.
				DBManager.saveFeatures(context, list);
				((App) context.getApplication()).setFeatures(list);
			} else {
				getFeaturesFromDB(context);
			}
		} catch (Exception e) {
			Log.e("ichannelsports", " getFeatures", e);
			getFeaturesFromDB(context);
		}
	}

	/**
	 * Failures here are swallowed silently, leaving whatever features App already held.
	 */
	public static void getFeaturesFromDB(Context context) {
		try {
			List<Feature> features = DBManager.getFeatureList(context);
			App app = App.getApp(context);
			app.setFeatures(features);
		} catch (Exception e) {
		}
	}

}
