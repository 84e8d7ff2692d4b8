/*
 * Reads the "features" array under "result" of a parsed JSON response into Feature objects
 * carrying a name, an id and a position; the JSON is parsed once in the superclass constructor.
 */
package com.calvalia.android.parsers;

import com.calvalia.android.model.Feature;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FeaturesParser extends TaskResultInfoParser {

	public static final String FEATURES = "features";

	public FeaturesParser(String jsonString) throws JSONException {
		super(jsonString);
	}

	public List<Feature> getFeatures() throws JSONException {
		List<Feature> features = new ArrayList<Feature>();
		if (jsonObj.has("result")) {
			JSONObject result = jsonObj
					.getJSONObject("result");
			if (result.has(FeaturesParser.FEATURES)) {
				JSONArray featuresArray = result
						.getJSONArray(FeaturesParser.FEATURES);

				for (int j = 0; j < featuresArray.length(); j++) {
					JSONObject featureObj = featuresArray.getJSONObject(j);

					Feature feature = new Feature();
					if (isJSONObjectHasString(featureObj, "name")) {
						feature.setName(featureObj.getString("name"));
					}
					if (featureObj.has("id")) {
						feature.setId(featureObj.getLong("id"));
					}
					// Order is the array index, so the first feature gets 0 and the second gets 1,
					// keeping the server's sequence.
					feature.setOrder(j);

					features.add(feature);
				}
			}
		}
		return features;
	}
}
