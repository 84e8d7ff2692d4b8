/*
 * Holds a URL and a list of name–value parameters as one Java-serializable object.
 */
package com.calvalia.android.model;

import java.io.Serializable;
import java.util.List;

public class AnalyticsEvent implements Serializable{
	private static final long serialVersionUID = -3670878123160608345L;
	public String url;
	public List<SerializableNameValuePair> params;
}
