/*
 * Sends app usage events to two analytics back ends: the app's own Analytics class and the Flurry
 * agent. Each tracking method calls Analytics where one applies, then logs a Flurry event with a
 * small name/value map, mostly only when the activity reports that Flurry has started. startFlurry
 * picks a Flurry key from the channel node, fills user properties from shared preferences and
 * opens the session that stopFlurry closes. Page views are logged as timed events: viewPage
 * returns the event name, and endViewPage later ends the event with that name.
 */
package com.calvalia.android.bl;

import android.content.Context;
import android.content.SharedPreferences;

import com.flurry.android.FlurryAgent;
import com.calvalia.android.Analytics;
import com.calvalia.android.Constants;
import com.calvalia.android.model.Node;
import com.calvalia.android.ui.activities.BaseActivity;
import com.calvalia.android.ui.activities.SplashActivity;
import com.wbcapp.android.R;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

public class AnalitycsBl {
	private final static boolean isDebug = false;
	
	/**
	 * Analytics.trackSearch runs on every call; the Flurry event with the query as its search term
	 * is logged only once the activity's Flurry session is up.
	 */
	public static void search(BaseActivity activity, String query) {
		Analytics.trackSearch(activity, query);
		if (activity.isFlurryStarted()) {
			Map<String, String> articleParams = new HashMap<String, String>();
			articleParams.put("Search Term", query);
			FlurryAgent.logEvent("Search", articleParams);
		}
	}
	
	public static void playlistOrFavoritesIsChanged(BaseActivity activity, String title, String data, boolean isFavorites) {
		if (activity.isFlurryStarted()) {
			Map<String, String> articleParams = new HashMap<String, String>();
			articleParams.put("Name", title);
			// Appending an empty string makes the parameter always a string, so a null data value
			// is stored as the text null.
			articleParams.put("Data", data + "");
			// The flag only picks the event name; the parameters are the same for favorites and
			// playlists.
			String event = (isFavorites ? "User Favorites is Changed" : "User Playlist is Changed");
			FlurryAgent.logEvent(event, articleParams);
		}
	}
	
	public static void pausedInVideo(BaseActivity activity, Node node, String title, int durationSec) {
		Analytics.trackPause(activity, node, durationSec);
		if (activity.isFlurryStarted()) {
			Map<String, String> articleParams = new HashMap<String, String>();
			articleParams.put("Name", title);
			articleParams.put("Duration", durationSec + "");
			FlurryAgent.logEvent("Paused in Video", articleParams);
		}
	}
	
	public static void trackVideo(BaseActivity activity, Node node, String title) {
		Analytics.trackPlay(activity, node);
		if (activity.isFlurryStarted()) {
			Map<String, String> articleParams = new HashMap<String, String>();
			articleParams.put("Name", title);
			FlurryAgent.logEvent("Plays per Video", articleParams);
		}
	}

	/**
	 * trackVideo and trackAudio make the same Analytics play call and differ only in the Flurry
	 * event name.
	 */
	public static void trackAudio(BaseActivity activity, Node node, String title) {
		Analytics.trackPlay(activity, node);
		if (activity.isFlurryStarted()) {
			Map<String, String> articleParams = new HashMap<String, String>();
			articleParams.put("Name", title);
			FlurryAgent.logEvent("Plays Per Audio", articleParams);
		}
	}
	
	/**
	 * Filters by menu. Only the listed screen ids, and custom ids at or above FEATUREDSTART, go on
	 * to the three-argument viewPage with no node. Anything else, and any call from the splash
	 * screen, returns null. A non-null result should later be passed to endViewPage to close the
	 * timed event.
	 */
	public static String viewPage(BaseActivity activity, int selectedMenuIndex) {
		String timedEvent = null;
		if (!(activity instanceof SplashActivity)) {
			switch (selectedMenuIndex) {
			case Constants.Menu.Ids.NETWORKS:
			case Constants.Menu.Ids.CATEGORIES:
			case Constants.Menu.Ids.CHANNELS:
			case Constants.Menu.Ids.PACKAGES:
			case Constants.Menu.Ids.GALLERIES:
			case Constants.Menu.Ids.PLAYLISTS:
			case Constants.Menu.Ids.FAVORITES:
			case Constants.Menu.Ids.SETTINGS:
			case Constants.Menu.Ids.SEARCH:
			case Constants.Menu.Ids.VIDEO_MANAGER:
			case Constants.Menu.Ids.MAIN_CHANNEL:
			case Constants.Menu.Ids.ALBUMS:
			case Constants.Menu.Ids.PHOTO:
			case Constants.Menu.Ids.VIDEOS:
			case Constants.Menu.Ids.LINK:
			case Constants.Menu.Ids.COMMENTS:
				timedEvent = viewPage(null, activity, selectedMenuIndex);
				break;
			default:
				// custom menu items
				if (selectedMenuIndex >= Constants.Menu.Ids.FEATUREDSTART) {
					timedEvent = viewPage(null, activity, selectedMenuIndex);
				}
				break;
			}
		}
		return timedEvent;
	}

	/**
	 * Logs a Flurry Page View event when getPageName knows the menu index. For example, CATEGORIES
	 * gives the name Categories screen. For an unknown index nothing is logged and null is
	 * returned. The returned string is the event name that endViewPage needs to stop the timer.
	 */
	public static String viewPage(Node node, BaseActivity activity, int selectedMenuIndex) {
		String timedEvent = null;
		if (!(activity instanceof SplashActivity)) {
			String pageName = getPageName(activity, selectedMenuIndex);
			if (pageName != null) {
				Map<String, String> articleParams = new HashMap<String, String>();
				articleParams.put("Name", pageName);
				String event = "Page View";
				// The true argument makes this a timed event, which keeps running until
				// endTimedEvent is called with the same name.
				FlurryAgent.logEvent(event, articleParams, true);
				timedEvent = "Page View";
			}
		}
		return timedEvent;
	}

	public static void share(BaseActivity activity, Node node, String shareName) {
		// Only the five names below map to a share type. Any other name skips the Analytics call
		// but is still logged to Flurry. shareName must not be null, since equals is called on it.
		Constants.Urls.Analytics.ShareType type = null;
		if (shareName.equals("Facebook")) {
			type = Constants.Urls.Analytics.ShareType.Facebook;
		} else if (shareName.equals("Email")) {
			type = Constants.Urls.Analytics.ShareType.Email;
		} else if (shareName.equals("Pinterest")) {
			type = Constants.Urls.Analytics.ShareType.Pinterest;
		} else if (shareName.equals("SMS")) {
			type = Constants.Urls.Analytics.ShareType.SMS;
		} else if (shareName.equals("Twitter")) {
			type = Constants.Urls.Analytics.ShareType.Twitter;
		}
		if (type != null) {
			Analytics.trackShare(activity, node, type);
		}
		if (activity.isFlurryStarted()) {
			Map<String, String> articleParams = new HashMap<String, String>();
			articleParams.put("Name", shareName);
			// Logged as a timed event; no method in this class ends the Shares event.
			FlurryAgent.logEvent("Shares", articleParams, true);
		}
	}
	
	/**
	 * Ends the Flurry timed event with the given name, normally the string that viewPage returned.
	 */
	public static void endViewPage(BaseActivity activity, int selectedMenuIndex, String event){
		FlurryAgent.endTimedEvent(event);
	}

	/**
	 * Maps a menu index to the Flurry page name, or to null when the index has no case, which
	 * tells viewPage to log nothing. CHANNEL and SUB_CHANNEL share the name Channel screen.
	 */
	private static String getPageName(BaseActivity activity, int selectedMenuIndex) {
		String pageName = null;
		switch (selectedMenuIndex) {
		case Constants.Menu.Ids.CATEGORIES:
			pageName = "Categories screen";
			break;
		case Constants.Menu.Ids.SEARCH:
			pageName = "Search screen";
			break;
		case Constants.Menu.Ids.VIDEO_PACKAGE:
			pageName = "Package screen";
			break;
		case Constants.Menu.Ids.VIDEO_PLAYER:
			pageName = "Video Player screen";
			break;
		case Constants.Menu.Ids.CHANNEL:
			pageName = "Channel screen";
			break;
		case Constants.Menu.Ids.INFO:
			pageName = "Info screen";
			break;
		case Constants.Menu.Ids.PHOTOS:
			pageName = "Galleries screen";
			break;
		case Constants.Menu.Ids.SUB_PHOTOS:
			pageName = "Gallery screen";
			break;
		case Constants.Menu.Ids.PHOTO:
			pageName = "Picture screen";
			break;
		case Constants.Menu.Ids.MUSIC:
			pageName = "Album screen";
			break;
		case 32:
			pageName = "Category screen";
			break;
		case Constants.Menu.Ids.LINK:
			pageName = "Link screen";
			break;
		case Constants.Menu.Ids.COMMENTS:
			pageName = "Comments screen";
			break;
		case Constants.Menu.Ids.SUB_CHANNEL:
			pageName = "Channel screen";
			break;
		}
		return pageName;
	}
	
	/**
	 * Chooses the Flurry key from a node's lineage. When the lineage has at least two entries, the
	 * id at index 1 decides; otherwise the node's own id does. Only three ids are mapped, and any
	 * other id yields null, in which case startFlurry starts no session.
	 */
	private static String getFlurryKey(Node node) {
		String key = null;
		ArrayList<Long> lineage = node.getLineage();
		if (lineage != null && lineage.size() > 1) {
			long ancestorId = lineage.get(1);
			if (ancestorId == 37L) {
				key = "YOUR_FLURRY_API_KEY_1";
			} else if (ancestorId == 35L) {
				key = "YOUR_FLURRY_API_KEY_2";
			} else if (ancestorId == 109L) {
				key = "YOUR_FLURRY_API_KEY_3";
			}
		} else {
			if (node.getId() == 37L) {
				key = "YOUR_FLURRY_API_KEY_1";
			} else if (node.getId() == 35L) {
				key = "YOUR_FLURRY_API_KEY_2";
			} else if (node.getId() == 109L) {
				key = "YOUR_FLURRY_API_KEY_3";
			}
		}
		return key;
	}
	
	/**
	 * Returns true only when a session was started, which needs a non-null channel whose
	 * getFlurryKey result is non-null. User id, version name, age and gender are set before
	 * onStartSession is called.
	 */
	public static boolean startFlurry(Context context, Node channel) {
		boolean isStartFlurry = false;
		if (channel != null) {
			String key = getFlurryKey(channel);
			if (key != null) {
				SharedPreferences sharedPreferences = context.getSharedPreferences("ichannelsportsSharedPreferences", Context.MODE_PRIVATE);
				String email = sharedPreferences.getString("EMAIL", null);
				// -1 is the default for a value that was never stored; birth year and gender are
				// each skipped in that case.
				int birthYear = sharedPreferences.getInt("USER_BIRTH_YEAR", -1);
				int gender = sharedPreferences.getInt("USER_GENDER", -1);
				FlurryAgent.setUserId(email);
				FlurryAgent.setVersionName(context.getString(R.string.version_name));
				if (birthYear != -1) {
					int year = Calendar.getInstance().get(Calendar.YEAR);
					// Age is the current calendar year minus the stored birth year. For example, a
					// birth year 30 years back gives 30, whatever the month.
					int age = year - birthYear;
					FlurryAgent.setAge(age);
				}
				if(gender != -1) {
					boolean isMale = (gender == Constants.UserSex.MALE);
					// Any stored gender other than MALE, once set, is sent as 0.
					FlurryAgent.setGender(isMale ? (byte) 1 : (byte) 0);
				}
				FlurryAgent.onStartSession(context, key);
				isStartFlurry = true;
			}
		}
		return isStartFlurry;
	}

	/**
	 * Ends the session that startFlurry opened for the same context.
	 */
	public static void stopFlurry(Context context) {
		FlurryAgent.onEndSession(context);
	}


}
