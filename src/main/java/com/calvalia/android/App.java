/*
 * Serves as the process-wide Application: it keeps app state that activities and services reach
 * through getInstance, getApp or getDBHelper. onCreate runs once at start-up in a fixed order. It
 * records the installed version code and runs the update step, starts crash reporting, opens the
 * database helper, builds the download callbacks, loads the device identity and the per-type
 * received dates, then starts location and device analytics. Login token, user profile, received
 * dates and node ratings all live in one private SharedPreferences file, so every reader and
 * writer here uses the same file name and keys.
 */
package com.calvalia.android;

import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.Context;
import android.content.SharedPreferences;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;
import android.util.Base64;
import android.util.Base64InputStream;
import android.util.Base64OutputStream;
import android.util.Log;

import com.calvalia.android.db.DatabaseHelper;
import com.calvalia.android.model.Asset;
import com.calvalia.android.model.Device;
import com.calvalia.android.model.Feature;
import com.calvalia.android.model.MenuItem;
import com.calvalia.android.model.Node;
import com.calvalia.android.model.NodeBaseBase;
import com.calvalia.android.model.SerializableNameValuePair;
import com.calvalia.android.model.User;
import com.calvalia.android.services.DownloadCallback;
import com.calvalia.android.services.TrailerDownloadCallback;
import com.calvalia.android.services.tasks.GetFeaturesTask;
import com.calvalia.android.services.tasks.GetNodeListByNetworksTagsFromDBTask;
import com.calvalia.android.ui.activities.BaseActivity;
import com.calvalia.android.util.UpdateHelper;
import com.calvalia.android.util.Utils;
import com.calvalia.android.util.iab.IabHelper;
import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.wbcapp.android.R;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.acra.ACRA;
import org.acra.ReportingInteractionMode;
import org.acra.annotation.ReportsCrashes;
import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

@ReportsCrashes(
    formKey = "",
    mailTo = "crash-reports@mail.example",
    mode = ReportingInteractionMode.TOAST,
    resToastText = R.string.crash_toast_text
)
public class App extends Application {

    /**
     * Read from resources once in onCreate and shared statically, so it is 0 until the application
     * has been created.
     */
    public static int actionbarColor;
    private static App instance;
    /**
     * Changed only through increaseActivityCount and decreaseActivityCount, with no locking, so
     * every change is expected on one thread.
     */
    private static int activityCount;
    private static int activityResumedCount;

    private BaseActivity currentActivity;

    private DatabaseHelper sDBHelper;
    private IabHelper iabHelper;

    public static List<List<MenuItem>> menuTaskResult;

    private MediaPlayer mediaPlayer;

    /**
     * Stays in insertion order. getNetworks replaces this field on every call, so a value given to
     * setNetworks lasts only until the next get.
     */
    private LinkedHashMap<Long, NodeBaseBase> networks = new LinkedHashMap<Long, NodeBaseBase>();
    private LinkedHashMap<Long, NodeBaseBase> categories = new LinkedHashMap<Long, NodeBaseBase>();

    private List<Feature> features = new ArrayList<Feature>();

    private boolean isCategoriesLoaded;
    private boolean isImageLoaderSet;

    private Device device;

    private DownloadCallback downloadCallback;

    private TrailerDownloadCallback trailerDownloadCallback;

    /**
     * Maps a list type to the date it was last received. It is filled from preferences in onCreate
     * and kept in step with them by handleTypeListIsReceived.
     */
    private HashMap<Integer, String> dateTypeListReceived = new HashMap<Integer, String>();

    private Node tempNode;
    private Node tempAnalitycsNode;

    /**
     * Stays null until the first rating call, which loads it from preferences. Every later call
     * then works on this one map.
     */
    private HashMap<Long, Integer> ratedNodes;

    private List<Asset> tempAssetList;

    private boolean isNetworkUpdateNeeded = true;

    /**
     * Maps each tracked URL to a state: -1 means added and untouched, 0 means canceled and 1 means
     * no delete dialog. A URL absent from the map is treated the same as -1 by isShowDeleteDialog.
     */
    private HashMap<String, Integer> downloadingUrls = new HashMap<String, Integer>();

    /**
     * Volatile so a result written on one thread is seen by another thread that reads it, with no
     * locking.
     */
    private volatile int deleteFilesDialogResult;


    /**
     * Returns null until onCreate has run, because the field is set only there.
     */
    public static App getInstance() {
        return instance;
    }

    public void addDownloadingUrl(String url) {
        downloadingUrls.put(url, -1);
    }

    public void removeDownloadingUrl(String url) {
        downloadingUrls.remove(url);
    }

    /**
     * Returns true only while the URL is present and its state is 0, which cancelAllDownloadingUrl
     * sets.
     */
    public boolean isDownloadingUrlCanceled(String url) {

        Integer state = downloadingUrls.get(url);
        return state != null && state == 0;
    }

    public boolean isShowDeleteDialog(String url) {

        Integer state = downloadingUrls.get(url);
        // True both for an unknown URL and for one still at its initial -1 state. It is false
        // after cancel (0) or no-dialog (1).
        return state == null || state == -1;
    }

    public void cancelAllDownloadingUrl(String url) {
        // The URL only acts as a gate: when it is tracked, every tracked entry is set to 0, not
        // just this one. When it is not tracked, nothing changes.
        if (downloadingUrls.get(url) != null) {
            Iterator it = downloadingUrls.entrySet().iterator();
            while (it.hasNext()) {
                Map.Entry entry = (Map.Entry) it.next();
                entry.setValue(0);
            }
        }
    }

    public void setNoDialogToAllDownloadingUrl(String url) {
        // As with cancel, a tracked URL switches every entry to state 1, so isShowDeleteDialog
        // then returns false for all of them.
        if (downloadingUrls.get(url) != null) {
            Iterator it = downloadingUrls.entrySet().iterator();
            while (it.hasNext()) {
                Map.Entry entry = (Map.Entry) it.next();
                entry.setValue(1);
            }
        }
    }

    public boolean isCategoriesLoaded() {
        return isCategoriesLoaded;
    }

    public void setCategoriesLoaded(boolean isCategoriesLoaded) {
        this.isCategoriesLoaded = isCategoriesLoaded;
    }

    public LinkedHashMap<Long, NodeBaseBase> getCategories() {
        return categories;
    }

    public void setCategories(LinkedHashMap<Long, NodeBaseBase> categories) {
        this.categories = categories;
        // Supplying a map is what marks the categories as loaded. setCategoriesLoaded can also
        // clear the flag without touching the map.
        isCategoriesLoaded = true;
    }

    public LinkedHashMap<Long, NodeBaseBase> getNetworks() {
        // Reloads from the network cache each time with false as the second argument, so callers
        // get fresh data and not whatever was stored before.
        networks = GetNodeListByNetworksTagsFromDBTask.getNetworkCashe(App.this, false);
        return networks;
    }

    public void setNetworks(LinkedHashMap<Long, NodeBaseBase> networks) {
        this.networks = networks;
    }

    public MediaPlayer getMediaPlayer() {
        return mediaPlayer;
    }

    public void setMediaPlayer(MediaPlayer mediaPlayer) {
        this.mediaPlayer = mediaPlayer;
    }

    public boolean isImageLoaderSet() {
        return isImageLoaderSet;
    }

    public void setImageLoaderSet(boolean isImageLoaderSet) {
        this.isImageLoaderSet = isImageLoaderSet;
    }

    public BaseActivity getCurrentActivity() {
        return currentActivity;
    }

    public void setCurrentActivity(BaseActivity currentActivity) {
        this.currentActivity = currentActivity;
    }

    public DatabaseHelper getsDBHelper() {
        return sDBHelper;
    }

    public void setsDBHelper(DatabaseHelper sDBHelper) {
        this.sDBHelper = sDBHelper;
    }

    public IabHelper getIabHelper() {
        return iabHelper;
    }

    public void setIabHelper(IabHelper iabHelper) {
        this.iabHelper = iabHelper;
    }

    @Override
    public void onCreate() {

        super.onCreate();

        // Set before anything else so code run from the later steps of onCreate can already reach
        // the instance.
        instance = this;
        actionbarColor = getResources().getColor(R.color.action_bar_color);


        SharedPreferences sp = getSharedPreferences("ichannelsportsSharedPreferences", Activity.MODE_PRIVATE);
        int lastVersion = sp.getInt("VERSION", 0);
        int currentVersion = 0;

        try {
            // If the package lookup fails, currentVersion stays 0. The comparison below and the
            // value stored afterwards then use 0.
            currentVersion = getPackageManager().getPackageInfo(getPackageName(), 0).versionCode;
        } catch (Exception e) {
            e.printStackTrace();
        }

        // A first install reads lastVersion 0, so for example applyUpdate(0, 12) runs once. After
        // that the stored code matches and the update step is skipped until the version code
        // changes.
        if (lastVersion != currentVersion) {
            UpdateHelper.applyUpdate(lastVersion, currentVersion);
        }

        // Stored after the update step, so if the process dies during applyUpdate the update runs
        // again on the next start.
        sp.edit().putInt("VERSION", currentVersion).commit();


        ACRA.init(this);

        // Must run before any caller uses getsDBHelper or getDBHelper, which otherwise return
        // null.
        createDBHelper();

        downloadCallback = new DownloadCallback(this);
        trailerDownloadCallback = new TrailerDownloadCallback(this);


        setDevice();

        String str = sp.getString("TYPE_LISTS_RESEIVED", null);
        if (str != null) {
            // The stored text has the form "type, date, type, date, " written by
            // handleTypeListIsReceived. String.split drops the trailing empty piece, so for
            // example "3, d1, 5, d2, " gives [3, d1, 5, d2], which is read as pairs.
            String[] typesAndDates = str.split(", ");
            for (int i = 0; i < typesAndDates.length; i = i + 2) {
                try {
                    if (typesAndDates[i].trim().length() != 0) {
                        dateTypeListReceived.put(Integer.parseInt(typesAndDates[i]), typesAndDates[i + 1]);
                    }
                } catch (Exception e) {
                    Log.e("ichannelsports", " app dateTypeListReceived i = " + i + "  str " + str);
                }
            }
        }

        // Listen for location updates on all providers and report the first fix
        final LocationManager locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);

        // On the first fix from any provider, the callback removes the listener it was given and
        // sends that position once to analytics.
        final MyLocationListener listener = new MyLocationListener(new MyLocationListener.OnLocationChangedListener() {

            @Override
            public void onLocationChanged(Location location, LocationListener locationListener) {
                locationManager.removeUpdates(locationListener);
                Analytics.trackLocation(App.this, location.getLatitude(), location.getLongitude());
            }
        });

        final List<String> providers = locationManager.getAllProviders();
        for (String provider : providers) {
            // Asks every provider for updates at most every 5000 ms and 100 m. Whichever provider
            // reports first triggers the removal above.
            locationManager.requestLocationUpdates(provider, 5000L, 100, listener);
        }

        Analytics.trackDevice(this, getNetworkType());
    }

    /**
     * Mobile is checked before Wi-Fi, so a connected mobile link wins even when Wi-Fi is also up.
     * Any type not listed, and the case where neither network is up, fall back to GPRS. For
     * example, HSPA maps to G3 and EDGE maps to GPRS.
     */
    private Constants.Urls.Analytics.NetworkType getNetworkType() {

        ConnectivityManager conMan = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);

        NetworkInfo.State mobile = null;
        try {
            // getNetworkInfo can return null when the device lacks that network type. The
            // NullPointerException is caught, so the state stays null and counts as not connected.
            mobile = conMan.getNetworkInfo(ConnectivityManager.TYPE_MOBILE).getState();
        } catch (NullPointerException e) {
        }

        NetworkInfo.State wifi = null;
        try {
            wifi = conMan.getNetworkInfo(ConnectivityManager.TYPE_WIFI).getState();
        } catch (NullPointerException e) {
        }

        Constants.Urls.Analytics.NetworkType type;
        if (mobile == NetworkInfo.State.CONNECTED || mobile == NetworkInfo.State.CONNECTING) {

            TelephonyManager tm = ((TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE));
            switch (tm.getNetworkType()) {
                case TelephonyManager.NETWORK_TYPE_GPRS:
                case TelephonyManager.NETWORK_TYPE_EDGE:
                    type = Constants.Urls.Analytics.NetworkType.GPRS;
                    break;
                case TelephonyManager.NETWORK_TYPE_UMTS:
                case TelephonyManager.NETWORK_TYPE_CDMA:
                case TelephonyManager.NETWORK_TYPE_EVDO_0:
                case TelephonyManager.NETWORK_TYPE_EVDO_A:
                case TelephonyManager.NETWORK_TYPE_1xRTT:
                case TelephonyManager.NETWORK_TYPE_HSDPA:
                case TelephonyManager.NETWORK_TYPE_HSUPA:
                case TelephonyManager.NETWORK_TYPE_HSPA:
                case TelephonyManager.NETWORK_TYPE_EVDO_B:
                case TelephonyManager.NETWORK_TYPE_HSPAP:
                    type = Constants.Urls.Analytics.NetworkType.G3;
                    break;
                default:
                    type = Constants.Urls.Analytics.NetworkType.GPRS;
                    break;
            }
        } else if (wifi == NetworkInfo.State.CONNECTED || wifi == NetworkInfo.State.CONNECTING) {
            type = Constants.Urls.Analytics.NetworkType.WIFI;
        } else {
            type = Constants.Urls.Analytics.NetworkType.GPRS;
        }

        return type;
    }

    public void createDBHelper() {
        //we should release in case it was already defined
        OpenHelperManager.releaseHelper();
        // OpenHelperManager keeps a usage count, so the release just before this stops repeated
        // calls from holding more than one reference.
        sDBHelper = OpenHelperManager.getHelper(this, DatabaseHelper.class);
    }

    private void setDevice() {

        device = new Device();
        // The identifier comes from Settings.Secure.ANDROID_ID. It later feeds both the request
        // fields and the hashed token.
        String deviceId = android.provider.Settings.Secure.getString(getContentResolver(), android.provider.Settings.Secure.ANDROID_ID);
        device.setDeviceId(deviceId);

        SharedPreferences sp = getSharedPreferences("ichannelsportsSharedPreferences", Activity.MODE_PRIVATE);
        // Both values are null until saveTokenAndUserInfo has stored them. isLoginNeeded relies on
        // the hashed one.
        device.setToken(sp.getString("TOKEN", null));
        device.setMd5Token(sp.getString("MD5_TOKEN", null));
    }

    public void addDeviceInfoForLogin(List<NameValuePair> data) {
        data.add(new BasicNameValuePair("device_id", device.getDeviceId()));
        // Login requests name the field device_type, while addDeviceInfo below uses type. Both
        // send the value "2".
        data.add(new BasicNameValuePair("device_type", "2"));
    }

    public void addToken(List<NameValuePair> data) {
        // String concatenation turns a missing hashed token into the text "null", so a field is
        // always added.
        data.add(new BasicNameValuePair("token", "" + device.getMd5Token()));
    }

    public void addToken(ArrayList<SerializableNameValuePair> data) {
        data.add(new SerializableNameValuePair("token", "" + device.getMd5Token()));
    }

    public void addDeviceInfo(List<NameValuePair> data, boolean isAddToken) {
        data.add(new BasicNameValuePair("device_id", device.getDeviceId()));
        data.add(new BasicNameValuePair("type", "2"));
        if (isAddToken) {
            data.add(new BasicNameValuePair("token", "" + device.getMd5Token()));
        }
    }

    public boolean isLoginNeeded() {
        // Only the hashed token is checked. saveTokenAndUserInfo with a null token clears it,
        // which makes login needed again.
        return device.getMd5Token() == null;
    }

    public void saveTokenAndUserInfo(String token, User user) {

        String md5Token = null;
        if (token != null) {
            // The hash is taken over the token followed by the device id, so the same token gives
            // a different value on another device. With no token, both stored values become null.
            md5Token = Utils.md5(token + device.getDeviceId());
        }

        SharedPreferences sp = getSharedPreferences("ichannelsportsSharedPreferences", Activity.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        // SharedPreferences treats putting a null string as removing the key, so a null token
        // clears the stored entries.
        editor.putString("TOKEN", token);
        editor.putString("MD5_TOKEN", md5Token);

        // With no user, only the token entries change and the stored profile fields keep their
        // earlier values.
        if (user != null) {
            String email = user.getEmail();
            int birthYear = user.getBirthYear();
            int sex = user.getSex();
            String username = user.getUsername();
            String firstname = user.getFirstname();
            String lastname = user.getLastname();
            String zip = user.getZip();
            String facebookToken = user.getFacebookToken();

            editor.putString("EMAIL", email);
            editor.putInt("USER_BIRTH_YEAR", birthYear);
            editor.putInt("USER_GENDER", sex);
            editor.putString("USERNAME", username);
            // The password is not kept on the device; an entry left by an earlier version is removed.
            editor.remove("PASSWORD");
            editor.putString("FIRSTNAME", firstname);
            editor.putString("LASTNAME", lastname);
            editor.putString("ZIP", zip);
            editor.putString("FACEBOOKTOKEN", facebookToken);
        }

        // commit writes synchronously, and the in-memory device is updated only after the write so
        // that the two agree.
        editor.commit();
        device.setToken(token);
        device.setMd5Token(md5Token);
    }

    public Device getDevice() {
        return device;
    }

    public DownloadCallback getDownloadCallback() {
        return downloadCallback;
    }

    public static DatabaseHelper getDBHelper(Context context) {

        DatabaseHelper helper = null;

        // Works only for Activity and Service contexts. Any other context, the application itself
        // included, returns null.
        if (context instanceof Activity) {
            helper = ((App) ((Activity) context).getApplication()).getsDBHelper();
        } else if (context instanceof Service) {
            helper = ((App) ((Service) context).getApplication()).getsDBHelper();
        }
        return helper;
    }

    public static App getApp(Context context) {

        App app = null;

        if (context instanceof Activity) {
            app = (App) ((Activity) context).getApplication();
        } else if (context instanceof Service) {
            app = (App) ((Service) context).getApplication();
        } else if (context instanceof Application) {
            app = (App) context;
        }
        return app;
    }

    public Node getTempNode() {
        return tempNode;
    }

    public void setTempNode(Node tempNode) {
        this.tempNode = tempNode;
    }

    public List<Feature> getFeatures() {

        // An empty list starts a database load. The field is read again only after that call, so a
        // list supplied during it through setFeatures is the one returned.
        if (features.size() == 0) {
            GetFeaturesTask.getFeaturesFromDB(this);
        }
        return features;
    }

    public void setFeatures(List<Feature> features) {
        this.features = features;
    }

    public TrailerDownloadCallback getTrailerDownloadCallback() {
        return trailerDownloadCallback;
    }

    public String getDateTypeListReceived(int type) {
        return dateTypeListReceived.get(type);
    }

    public void handleTypeListIsReceived(int type) {

        // Updates the in-memory map first, then rewrites the whole stored string from that map, so
        // the stored string always holds every type, not just this one.
        String date = Utils.getCurrentDate();
        dateTypeListReceived.put(type, date);

        SharedPreferences sp = getSharedPreferences("ichannelsportsSharedPreferences", Activity.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();

        StringBuilder str = new StringBuilder();
        Iterator it = dateTypeListReceived.entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry entry = (Map.Entry) it.next();
            str.append((Integer) entry.getKey());
            str.append(", ");
            str.append((String) entry.getValue());
            // Every pair ends with ", ", which leaves a trailing separator that the split in
            // onCreate discards.
            str.append(", ");
        }
        editor.putString("TYPE_LISTS_RESEIVED", str.toString());

        editor.commit();
    }

    public List<Asset> getTempAssetList() {
        return tempAssetList;
    }

    public void setTempAssetList(List<Asset> tempAssetList) {
        this.tempAssetList = tempAssetList;
    }

    public boolean isNetworkUpdateNeeded() {
        return isNetworkUpdateNeeded;
    }

    public void setNetworkUpdateNeeded(boolean isNetworkUpdateNeeded) {
        this.isNetworkUpdateNeeded = isNetworkUpdateNeeded;
    }

    public static int getActivityCount() {
        return activityCount;
    }

    public static void increaseActivityCount() {
        ++activityCount;
    }

    public static void decreaseActivityCount() {
        --activityCount;
    }

    public static int getActivityResumedCount() {
        return activityResumedCount;
    }

    public static void increaseActivityResumedCount() {
        ++activityResumedCount;
    }

    public static void decreaseActivityResumedCount() {
        --activityResumedCount;
    }

    public int getDeleteFilesDialogResult() {
        return deleteFilesDialogResult;
    }

    public void setDeleteFilesDialogResult(int deleteFilesDialogResult) {
        this.deleteFilesDialogResult = deleteFilesDialogResult;
    }

    public Node getTempAnalitycsNode() {
        return tempAnalitycsNode;
    }

    public void setTempAnalitycsNode(Node tempAnalitycsNode) {
        this.tempAnalitycsNode = tempAnalitycsNode;
    }

    public void addRatedNode(Node currentNode, int rating) {

        if (ratedNodes == null) {
            ratedNodes = loadRatedNodes();
        }

        // Rating a node again overwrites its earlier value. The whole map is saved again after
        // every change.
        ratedNodes.put(currentNode.getId(), rating);

        saveRatedNodes();
    }

    public int getRatingForNode(Node node) {

        if (ratedNodes == null) {
            ratedNodes = loadRatedNodes();
        }

        // Returns -1 for a node never rated. For example, after addRatedNode(node with id 42, 4),
        // this returns 4 for id 42.
        return ratedNodes.containsKey(node.getId()) ? ratedNodes.get(node.getId()) : -1;
    }

    @SuppressWarnings("unchecked")
    private void saveRatedNodes() {

        SharedPreferences preferences = getSharedPreferences("ichannelsportsSharedPreferences", Activity.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();

        ByteArrayOutputStream arrayOutputStream = new ByteArrayOutputStream();
        try {
            ObjectOutputStream objectOutput = new ObjectOutputStream(arrayOutputStream);
            // Serialises the whole map with Java object serialisation, then Base64-encodes the
            // bytes so they can be stored as a preference string.
            objectOutput.writeObject(ratedNodes);
            byte[] data = arrayOutputStream.toByteArray();
            objectOutput.close();
            arrayOutputStream.close();

            ByteArrayOutputStream out = new ByteArrayOutputStream();
            Base64OutputStream b64 = new Base64OutputStream(out, Base64.DEFAULT);
            b64.write(data);
            b64.close();
            out.close();

            editor.putString("RATED_NODES", new String(out.toByteArray()));
            editor.commit();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    private HashMap<Long, Integer> loadRatedNodes() {

        SharedPreferences sharedPreferences = getSharedPreferences("ichannelsportsSharedPreferences", MODE_PRIVATE);
        try {
            // The default "{}" is not valid encoded data, so when nothing is stored the decode
            // fails, the error is swallowed, and an empty map is returned.
            byte[] bytes = sharedPreferences.getString("RATED_NODES", "{}").getBytes();
            if (bytes.length != 0) {
                ByteArrayInputStream byteArray = new ByteArrayInputStream(bytes);
                Base64InputStream base64InputStream = new Base64InputStream(byteArray, Base64.DEFAULT);
                ObjectInputStream in = new ObjectInputStream(base64InputStream);
                return (HashMap<Long, Integer>) in.readObject();

            }
        } catch (Exception e) {
            //ignore if something went wrong...
        }

        // Reached both for missing or unreadable data and for an empty stored string, so callers
        // never get null.
        return new HashMap<Long, Integer>();
    }

    public boolean isNodeRated(Node currentNode) {

        if (ratedNodes == null) {
            ratedNodes = loadRatedNodes();
        }

        return ratedNodes.containsKey(currentNode.getId());
    }


}
