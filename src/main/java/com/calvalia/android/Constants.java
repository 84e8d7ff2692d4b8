package com.calvalia.android;

import com.calvalia.android.ui.activities.AlbumsActivity;
import com.calvalia.android.ui.activities.AppmenuNodeActivity;
import com.calvalia.android.ui.activities.CategoriesActivity;
import com.calvalia.android.ui.activities.FavoritesActivity;
import com.calvalia.android.ui.activities.GaleriesActivity;
import com.calvalia.android.ui.activities.HomeActivity;
import com.calvalia.android.ui.activities.MainActivity;
import com.calvalia.android.ui.activities.MainChannelActivity;
import com.calvalia.android.ui.activities.MessagesListActivity;
import com.calvalia.android.ui.activities.NetworkActivity;
import com.calvalia.android.ui.activities.PackagesActivity;
import com.calvalia.android.ui.activities.PlayListActivity;
import com.calvalia.android.ui.activities.SettingsActivity;
import com.calvalia.android.ui.activities.VideosActivity;
import com.wbcapp.android.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * Public class with constant values.
 */
public class Constants {

    /**
     * Class with Urls constants.
     */
    public static final class Urls {

        // device type value for android.
        public static final int ANDROID_TYPE = 2;

        // device type value for iphone.
        public static final int IPHONE_TYPE = 1;

        // pinterest share url.
        public static final String PINTEREST_URL = "http://pinterest.com/pin/create/button/";

        // End point for web service.
        public static final String START_URL = App.getInstance().getString(R.string.start_url);

        // About more page url.
        public static final String ABOUT_URL = App.getInstance().getString(R.string.about_url);

        // ichannel url
        public static final String ICHANNEL_URL = App.getInstance().getString(R.string.ichannel_url);

        // get google play link from resources.
        public static final String GOOGLE_PLAY_LINK = App.getInstance().getString(R.string.google_play_link);

        // get custom google play link from resources to use it in EMAIL.
        public static final String GOOGLE_PLAY_LINK_FORMATTED = App.getInstance().getString(R.string.google_play_link_fprmatted);

        // url for policy.
        public static final String POLICY_URL = START_URL + "terms";

        // url for accept policy.
        public static final String POLICY_ACCEPT_URL = START_URL + "terms/accept";

        // User Url`s
        public static final String REGISTER_USER_URL = START_URL + "user/register";
        /**
         * Each URL is plain concatenation onto START_URL, so the start_url resource has to end
         * with "/": a base "…/" gives "…/user/update". These values are fixed once, when Urls is
         * first initialized.
         */
        public static final String UPDATE_USER_URL = START_URL + "user/update";
        public static final String LOGIN_USER_URL = START_URL + "user/login";
        public static final String FORGOT_PASSWORD_URL = START_URL + "user/forgot";

        // all content url
        public static final String LIST_URL = START_URL + "node/list";

        // single content url
        public static final String NODE_URL = START_URL + "node/index";

        // get user from server.
        public static final String USER_URL = START_URL + "user/index";

        // deactive user
        public static final String DELETE_USER_URL = START_URL + "user/delete";

        // url for sending push report data to server.
        public static final String PUSH_REPORT_URL = START_URL + "user/pushreport";

        // set node to favorites.
        public static final String FAVORITE_URL = START_URL + "node/favourite";

        // remove node from favorites.
        public static final String UNFAVORITE_URL = START_URL + "node/unfavourite";

        // cast rating to node.
        public static final String RATING_URL = START_URL + "node/rating";

        // get comments for node.
        public static final String GET_COMMENTS_URL = START_URL + "comments/index";

        // add comment to node.
        public static final String ADD_COMMENTS_URL = START_URL + "comments/add";

        // get features data
        public static final String GET_FEATURES_URL = START_URL + "default/features";

        // get menu data
        public static final String MENU_URL = START_URL + "default/menu";

        // get banner data
        public static final String BANNERS_URL = START_URL + "node/banner";

        // get messages
        public static final String MESSAGE_LIST_URL = START_URL + "message/list";

        // get messages viewed
        public static final String MESSAGE_VIEWED_URL = START_URL + "message/viewed";

        // delete messages
        public static final String MESSAGE_DELETE_URL = START_URL + "message/deleted";

        /**
         * Class with list fields constants.
         */
        public static final class ListFields {

            /**
             * Only the string values here matter outside the constant names. Renaming a constant
             * is free, but changing a value changes what is sent.
             */
            public static final String APPMENU_ID = "appmenu_id";

            public static final String ORDER_MANUAL = "order_manual";

            public static final String ORDER_DIRECTION = "order_direction";

            public static final String ORDER_TYPES = "order_types";

            public static final String NAME = "name";

            public static final String CREATED = "created";

            public static final String UPDATED = "updated";

            public static final String DESC = "desc";

            public static final String LIMIT = "limit";

            public static final String OFFSET = "offset";

            public static final String PARENT_ID = "parent_id";

            public static final String PARENT_TYPE = "parent_type";

            public static final String SEARCH_STRING = "searchstring";

            public static final String FAVORITE_CNT_DESC = "favourite_cnt";

            public static final String FEATURED_ID = "features_id";

            public static final String LINEAGE = "lineage";

            /**
             * Same value as CREATED; both give "created".
             */
            public static final String CREATED_ORDER_MANUAL = "created";

            public static final String TAGS_ID = "tags_id";
        }

        /**
         * Class with fields constants.
         */
        public static final class Fields {

            // field name for accounts parameters.
            public static final String DATA_FIRSTNAME = "firstname";
            public static final String DATA_LASTNAME = "lastname";
            public static final String DATA_ADDRESS = "address";
            public static final String DATA_ZIP = "zip";
            public static final String COMPANYNAME = "company_name";
            public static final String USERNAME = "username";
            /**
             * Same value as EMAIL below, so both constants name the key "email".
             */
            public static final String ACCOUNT_EMAIL = "email";
            /**
             * Same value as PASSWORD below, so both constants name the key "password".
             */
            public static final String ACCOUNT_PASSWORD = "password";
            public static final String FACEBOOK_TOKEN = "facebook_token";
            public static final String FACEBOOK_ID = "facebook_id";

            // Authentication token.
            public static final String TOKEN = "token";

            // email
            public static final String EMAIL = "email";

            // password
            public static final String PASSWORD = "password";

            // sex User gender
            public static final String SEX = "sex";

            // birth_date
            public static final String BIRTH_DATE = "birth_date";

            public static final String BIRTH_YEAR = "birth_year";

            // ID of the node.
            public static final String NODE_ID = "node_id";

            // Type of the parent node.
            public static final String PARENT_TYPE = "parent_type";

            /**
             * Same string, "type", as FIELD_TYPE in Urls.Analytics.
             */
            public static final String TYPE = "type";

            // The rated node.
            public static final String ID = "id";

            // number of rating stars
            public static final String STARS = "stars";

            // Url of the page.
            public static final String URL = "url";

            public static final String MEDIA = "media";

            public static final String TEXT = "text";

            public static final String TITLE = "title";

            public static final String DESCRIPTION = "description";

            public static final String VIEWED = "viewed";

            // device push token.
            public static final String DEVICE_PUSH_TOKEN = "push_token";

            // device id
            public static final String DEVICE_ID = "device_id";

            // device type
            public static final String DEVICE_TYPE = "device_type";

        }

        /**
         * Class with analytics fields constants.
         */
        public static final class Analytics {

            /**
             * This is Urls.Analytics; Constants.Analytics further down is a different class with
             * the same simple name. This line must stay above the URLs built from it. Static
             * fields initialize in textual order, and the qualified Analytics.ANALYTICS_URL form
             * still compiles as a forward reference, so moving this line below them would build
             * them from null, e.g. "nullnodeView". The value is read through App.getInstance()
             * when this class is first touched, so the App instance must exist by then.
             */
            public static final String ANALYTICS_URL = App.getInstance().getString(R.string.analytics_url);

            /**
             * This is plain concatenation with no separator, so the analytics_url resource must
             * end with the path separator: a base ".../api/" gives ".../api/nodeView".
             */
            public static final String ANALYTICS_VIEW_URL = Analytics.ANALYTICS_URL + "nodeView";

            public static final String ANALYTICS_PLAY_URL = Analytics.ANALYTICS_URL + "nodePlay";

            public static final String ANALYTICS_SHARE_URL = Analytics.ANALYTICS_URL + "nodeShare";

            public static final String ANALYTICS_SPENT_TIME_URL = Analytics.ANALYTICS_URL + "nodeSpentTime";

            public static final String ANALYTICS_PAUSED_URL = Analytics.ANALYTICS_URL + "contentPaused";

            //Path to search save method.
            public static final String ANALYTICS_SEARCH_URL = ANALYTICS_URL + "search";

            public static final String ANALYTICS_LIST_ACTION_URL = ANALYTICS_URL + "listAction";

            public static final String ANALYTICS_DEVICE_URL = ANALYTICS_URL + "device";

            public static final String ANALYTICS_LOCATION_URL = ANALYTICS_URL + "geo";

            public enum NetworkType {
                WIFI, GPRS, G3, G4;

                /**
                 * toString returns the wire code, not the constant name: WIFI gives "1", and
                 * string concatenation uses this value too. The codes equal ordinal() + 1 only by
                 * declaration order. Reordering the constants changes ordinal() but not these
                 * strings, and name() still returns "WIFI".
                 */
                @Override
                public String toString() {
                    final String type;

                    switch (this) {
                        case WIFI:
                            type = "1";
                            break;
                        case GPRS:
                            type = "2";
                            break;
                        case G3:
                            type = "3";
                            break;
                        case G4:
                            type = "4";
                            break;
                        // This default is needed to compile: a switch over an enum without default
                        // does not make the final local definitely assigned. A constant added
                        // without its own case lands here and comes out as "0".
                        default:
                            type = "0";
                    }
                    return type;
                }
            }

            public static final String FIELD_NETWORK_TYPE = "network_type";

            public static final String FIELD_LONGITUDE = "longitude";

            public static final String FIELD_LATITUDE = "latitude";

            public static final String FIELD_TYPE = "type";

            /**
             * Upper case "OS", unlike the other field names here; keys are case-sensitive.
             */
            public static final String FIELD_OS_VERSION = "OS";

            /**
             * The text form of Urls.ANDROID_TYPE (2); keep the two equal.
             */
            public static final String VALUE_DEVICE_TYPE = "2";

            /**
             * Same key string as Fields.DEVICE_TYPE, "device_type".
             */
            public static final String FIELD_DEVICE_TYPE = "device_type";

            /**
             * Same key string as Fields.NODE_ID, "node_id".
             */
            public static final String FIELD_NODE_ID = "node_id";

            public static final String FIELD_SPENT_TIME = "spent_time";

            public static final String FIELD_PAUSED_AT = "paused_at";

            public static final String FIELD_SEARCH_TERM = "search_term";

            public static final String FIELD_ACTION = "action";

            public enum Type {
                Favourites, Playlist;

                @Override
                public String toString() {
                    // Same scheme as NetworkType: Favourites gives "1", Playlist gives "2", and a
                    // constant without a case gives "0".
                    final String type;

                    switch (this) {
                        case Favourites:
                            type = "1";
                            break;
                        case Playlist:
                            type = "2";
                            break;
                        default:
                            type = "0";
                    }
                    return type;
                }
            }

            public enum ShareType {
                SMS, Facebook, Twitter, Email, Pinterest;

                @Override
                public String toString() {
                    // SMS gives "1" through Pinterest "5", in declaration order. These numeric
                    // codes are separate from the display names in Constants.Analytics.ShareTypes.
                    final String type;

                    switch (this) {
                        case SMS:
                            type = "1";
                            break;
                        case Facebook:
                            type = "2";
                            break;
                        case Twitter:
                            type = "3";
                            break;
                        case Email:
                            type = "4";
                            break;
                        case Pinterest:
                            type = "5";
                            break;
                        default:
                            type = "0";
                    }
                    return type;
                }
            }

            public static final String FIELD_SHARE_TYPE = "share_type";

            public enum Action {
                Add, Edit, Delete;

                @Override
                public String toString() {
                    // Add gives "1", Edit "2", Delete "3"; any constant without a case gives "0".
                    final String action;

                    switch (this) {
                        case Add:
                            action = "1";
                            break;
                        case Edit:
                            action = "2";
                            break;
                        case Delete:
                            action = "3";
                            break;
                        default:
                            action = "0";
                    }
                    return action;
                }
            }
        }
    }

    /**
     * Pinterest application id.
     */
    public static final int PINTEREST_APP_ID = 0;

    /**
     * Help package id.
     */
    public static final int HELP_PACKAGE_ID = 1911;

    /**
     * Permissions requested at facebook login.
     */
    public static final ArrayList<String> FACEBOOK_PERMISSIONS = new ArrayList<String>(Arrays.asList(new String[]{"email"}));

    /**
     * Class with assets types constants.
     */
    public static final class AssetTypes {

        /**
         * Asset kinds are numbered apart from Types: VIDEO is 1 here but 10 there.
         */
        public static final int VIDEO = 1;

        public static final int IMAGE = 2;

        public static final int AUDIO = 3;

        public static final int TRAILER = 4;

        public static final int CATEGORY_BACKGROUND = 5;
    }

    /**
     * Class with asset file formats constants.
     */
    public static final class AssetFileFormats {

        public static final String RETINA = "retina";

        public static final String NO_RETINA = "no-retina";

        public static final String MP4 = "mp4";

        public static final String WIDTH_200 = "width-200";

        public static final String HEIGHT_200 = "height-200";

        public static final String THUMB_60_PERSENT = "thumb-60-percent";

        public static final String CROP_100 = "crop-100";

        public static final String HD = "hd";

        public static final String SD = "sd";

        public static final String CROP_50_PERCENT = "crop-50-percent";

        public static final String FULL = "full";

        public static final String THUMB_60_PERSENT_RETUNA = "thumb-60-percent-retina";

        public static final String TRAILER = "trailer";

        public static final String BIG_IMAGE_NON_RETINA = "big-image-non-retina";

        public static final String BIG_ICON_RETINA = "big-icon-retina";
    }

    /**
     * Class with billing constants.
     */
    public static final class Billing {

        /**
         * Read once from resources at class initialization, so App.getInstance() must already be
         * set when Billing is first touched.
         */
        public static final String BILLING_KEY = App.getInstance().getString(R.string.billing_key);

        /**
         * Result callbacks are matched on this number, so it must differ from any other request
         * code the same activity uses.
         */
        public static final int RC_REQUEST = 10001; // purchase request code

        /**
         * Each part ends in "_" itself, so parts joined by concatenation need no extra separator
         * between them.
         */
        public static final String SKU_PREFIX_PACKAGE = "package_";

        public static final String SKU_PREFIX_VIDEO = "video_";

        public static final String SKU_SUFFIX_SD = "sd_";

        public static final String SKU_SUFFIX_HD = "hd_";
    }

    /**
     * Class with DataBase constants.
     */
    public static final class DataBase {

        //Start id for generate next id.
        public static final int START_ID_FOR_HD = 10000;
    }

    /**
     * Class with Downloads constants.
     */
    public static final class Downloads {

        // path of our folder in SDCard
        public static final String PATH = "/ichannel/";

        /**
         * Class with DownloadStates constants.
         */
        public static final class DownloadStates {

            // not downloaded
            public static final int NOT_DOWNLOAD_STATE = 0;

            // is downloading now
            public static final int DOWNLOADING_NOW_STATE = 1;

            // already download
            public static final int DOWNLOAD_STATE = 2;
        }
    }

    /**
     * Class with analytics constants.
     */
    public static final class Analytics {

        // Flurry API key.
        public static final String FLURRY_KEY = "YOUR_FLURRY_KEY";

        /**
         * Class with events types.
         */
        public static final class Events {

            // page view event
            public static final String PAGE_VIEW = "Page View";

            // plays per audio
            public static final String PLAYS_PER_AUDIO = "Plays Per Audio";

            // plays per video
            public static final String PLAYS_PER_VIDEO = "Plays per Video";

            // Share event.
            public static final String SHARES = "Shares";

            // Paused In Video event.
            public static final String PAUSED_IN_VIDEO = "Paused in Video";

            // Search
            public static final String SEARCH = "Search";

            // User Favorites is Changed
            public static final String FAVORITES_IS_CHANGED = "User Favorites is Changed";

            // User Playlist is Changed
            public static final String USER_PLAYLIST_IS_CHANGED = "User Playlist is Changed";
        }

        /**
         * Class with parameters for event.
         */
        public static final class EventParameters {

            // name of parameter.
            public static final String NAME = "Name";

            // duration of parameter.
            public static final String DURATION = "Duration";

            // data of parameter.
            public static final String DATA = "Data";

            // search term of parameter.
            public static final String SEARCH_TERM = "Search Term";
        }

        /**
         * Class with parameters with share types.
         */
        public static final class ShareTypes {

            // Email type.
            public static final String EMAIL = "Email";

            // Facebook type.
            public static final String FACEBOOK = "Facebook";

            // Google type.
            public static final String GOOGLE = "Google+";

            // SMS type.
            public static final String SMS = "SMS";

            // Twitter type.
            public static final String TWITTER = "Twitter";

            // Pinterest type.
            public static final String PINTEREST = "Pinterest";
        }
    }

    /**
     * Class with fields constants for stored user
     */
    public static final class UserSex {

        // user sex male
        public static final int MALE = 1;

        // user sex female
        public static final int FEMALE = 2;
    }

    /**
     * Class with dialog types.
     */
    public static final class DialogTypes {

        // error  dialog
        public static final int NETWORK_DIALOG = 1;

        // start sharing dialog
        public static final int SHARING_DIALOG = 2;
        
        // loading video  dialog
        public static final int LOADING_VIDEO_DIALOG = 3;

        // invalid login data dialog
        public static final int INVALID_LOGIN_DIALOG = 4;

        // invalid data dialog {email,password,firstname,lastname}
        public static final int INAVID_DATA_DIALOG = 5;

        // forgot password ok dialog
        public static final int FORGOT_PASS_OK_DIALOG = 6;

        // delete files dialog
        public static final int DELETE_FILES_DIALOG = 7;
        
    }

    /**
     * Class with menu constants.
     */
    public static final class Menu {

        /**
         * Class with menu item ids.
         */
        public static final class Ids {

            //Values for Appmenu ids.
            public static final int NETWORKS = 4; // show networks list
            public static final int CATEGORIES = 5; // show categories of current network
            public static final int CHANNELS = 6; // show channels of current category
            public static final int PACKAGES = 7;
            public static final int GALLERIES = 8;
            public static final int ALBUMS = 23;

            public static final int VIDEOS = 29; // show videos
            public static final int MUSIC_LIST = 30; // show music list
            public static final int MUSIC = 31;
            public static final int VIDEO_PACKAGE = 14; // play video package
            public static final int VIDEO_PLAYER = 15; // play single video
            public static final int FAVORITES = 10; // show videos from favorites
            public static final int PLAYLISTS = 9; // show videos from playlist
            public static final int VIDEO_MANAGER = 19; // show video managers activity
            public static final int EDIT_VIDEO_MANAGER = 20; // show edit video managers activity
            public static final int SUBCHANNEL = 17; // show sub channels activity
            public static final int INFO = 18; // show info activity
            public static final int CHANNEL = 16; // show channel activity

            public static final int SETTINGS = 11; // show settings
            public static final int SEARCH = 12; // run search
            public static final int HOME = 13; // run home
            public static final int SPLASH = 36; // run splash
            public static final int LOGIN = 22; // show login
            public static final int LOGOUT = 32; // logout user
            public static final int MAIN_CHANNEL = 21; // show main channel

            public static final int PHOTOS = 26; // show photos
            public static final int PHOTO = 28; // show photo
            public static final int SUB_PHOTOS = 27; // show sub photos

            public static final int COMMENTS = 34; // show comments
            public static final int LINK = 33; // show link
            public static final int CATEGORY = 32;
            public static final int SUB_CHANNEL = 35;

            public static final int MESSAGES = 37; // show messages

            // other
            public static final int PRIVACY_POLICY = 25;
            public static final int TERMS_OF_USE = 24;
            /**
             * Every other id in Ids is below 100; the highest is 37.
             */
            public static final int FEATUREDSTART = 100;

        }

        /**
         * Each row is {view id in the layout, Menu.Ids value, title string id}. The three columns
         * are positional, so a new entry needs all three in this order. There are ten rows.
         */
        public static final int[][] MENU_ID_IN_LAYOUT_AND_ID_IN_CODE_RELATION = { //
                {R.id.networks, Ids.NETWORKS, R.string.networks}, {R.id.categories, Ids.CATEGORIES, R.string.categories},//
                {R.id.channels, Ids.CHANNELS, R.string.channels}, {R.id.packages, Ids.PACKAGES, R.string.packages}, //
                {R.id.galleries, Ids.GALLERIES, R.string.galleries}, {R.id.albums, Ids.ALBUMS, R.string.albums}, //
                {R.id.videos, Ids.VIDEOS, R.string.videos}, {R.id.playlists, Ids.PLAYLISTS, R.string.playlists}, //
                {R.id.favorites, Ids.FAVORITES, R.string.favorites}, //
                {R.id.settings, Ids.SETTINGS, R.string.settings} //
        };
    }

    /**
     * Public Map<Integer,Class<?>> which contains information relation between id's and Activity classes.
     */
    public static final Map<Integer, Class<?>> MENU_ITEMS_MAP;

    static {
        // Keys run 1 to 15 without gaps. The .class literals below do not initialize those
        // activity classes, so building this map runs none of their static code.
        Map<Integer, Class<?>> menuIdsRelatedWithActivitiesRelationMap = new HashMap<Integer, Class<?>>();
        // Key 1 is present with a null value. get(1) returns null exactly as it does for an id
        // that is not in the map, so only containsKey tells the two apart.
        menuIdsRelatedWithActivitiesRelationMap.put(1, null);
        menuIdsRelatedWithActivitiesRelationMap.put(2, NetworkActivity.class);
        menuIdsRelatedWithActivitiesRelationMap.put(3, CategoriesActivity.class);
        menuIdsRelatedWithActivitiesRelationMap.put(4, MainChannelActivity.class);
        menuIdsRelatedWithActivitiesRelationMap.put(5, PackagesActivity.class);
        menuIdsRelatedWithActivitiesRelationMap.put(6, GaleriesActivity.class);
        menuIdsRelatedWithActivitiesRelationMap.put(7, AlbumsActivity.class);

        menuIdsRelatedWithActivitiesRelationMap.put(8, VideosActivity.class);
        menuIdsRelatedWithActivitiesRelationMap.put(9, PlayListActivity.class);
        menuIdsRelatedWithActivitiesRelationMap.put(10, FavoritesActivity.class);
        menuIdsRelatedWithActivitiesRelationMap.put(11, MainActivity.class);
        menuIdsRelatedWithActivitiesRelationMap.put(12, SettingsActivity.class);
        menuIdsRelatedWithActivitiesRelationMap.put(13, HomeActivity.class);
        menuIdsRelatedWithActivitiesRelationMap.put(14, MessagesListActivity.class);
        menuIdsRelatedWithActivitiesRelationMap.put(15, AppmenuNodeActivity.class);

        // Only the read-only view is published, so put or remove on MENU_ITEMS_MAP throws
        // UnsupportedOperationException. The backing map is referenced nowhere else, so its
        // contents never change after this block.
        MENU_ITEMS_MAP = Collections.unmodifiableMap(menuIdsRelatedWithActivitiesRelationMap);
    }

    /**
     * Lookup is by the exact Class. A subclass of a listed activity, or an activity not listed
     * such as AppmenuNodeActivity, gets null. Unboxing that null into an int throws
     * NullPointerException.
     */
    public static final Map<Class<?>, Integer> MENU_IDS_MAP;

    static {
        Map<Class<?>, Integer> activitiesRelationWithMenuIds = new HashMap<Class<?>, Integer>();
        activitiesRelationWithMenuIds.put(NetworkActivity.class, Menu.Ids.NETWORKS);
        activitiesRelationWithMenuIds.put(CategoriesActivity.class, Menu.Ids.CATEGORIES);
        activitiesRelationWithMenuIds.put(MainChannelActivity.class, Menu.Ids.MAIN_CHANNEL);
        activitiesRelationWithMenuIds.put(PackagesActivity.class, Menu.Ids.PACKAGES);
        activitiesRelationWithMenuIds.put(GaleriesActivity.class, Menu.Ids.GALLERIES);
        activitiesRelationWithMenuIds.put(AlbumsActivity.class, Menu.Ids.ALBUMS);

        activitiesRelationWithMenuIds.put(VideosActivity.class, Menu.Ids.VIDEOS);
        activitiesRelationWithMenuIds.put(PlayListActivity.class, Menu.Ids.PLAYLISTS);
        activitiesRelationWithMenuIds.put(FavoritesActivity.class, Menu.Ids.FAVORITES);
        // MainActivity and HomeActivity both map to HOME (13), so this map cannot be turned back
        // into a single class for that id.
        activitiesRelationWithMenuIds.put(MainActivity.class, Menu.Ids.HOME);
        activitiesRelationWithMenuIds.put(HomeActivity.class, Menu.Ids.HOME);
        activitiesRelationWithMenuIds.put(SettingsActivity.class, Menu.Ids.SETTINGS);
        activitiesRelationWithMenuIds.put(MessagesListActivity.class, Menu.Ids.MESSAGES);

        MENU_IDS_MAP = Collections.unmodifiableMap(activitiesRelationWithMenuIds);
    }

    public static final Map<String, Integer> PACKAGES_GALLERIES_ALBUMS;

    static {
        // values are keys of MENU_ITEMS_MAP
        Map<String, Integer> packagesGalleriesAlbums = new HashMap<String, Integer>();
        // The keys are the localized strings as read when this class initializes. Lookups match
        // only text taken from the same resources in the same locale, and a later locale change
        // leaves the old keys in place. If two of these strings were equal, the later put would
        // replace the earlier entry. In MENU_ITEMS_MAP, 5, 6 and 7 lead to PackagesActivity,
        // GaleriesActivity and AlbumsActivity.
        packagesGalleriesAlbums.put(App.getInstance().getString(R.string.packages), 5);
        packagesGalleriesAlbums.put(App.getInstance().getString(R.string.galleries), 6);
        packagesGalleriesAlbums.put(App.getInstance().getString(R.string.albums), 7);

        PACKAGES_GALLERIES_ALBUMS = Collections.unmodifiableMap(packagesGalleriesAlbums);
    }

    /**
     * The codes leave gaps (7–9, 17–20, 23–30) and are not declared in numeric order:
     * GALLERIES_WITH_CHILDREN is 15 while GALLERIES is 5. Compare by value, never by position.
     */
    public static final class Types {

        // network
        public static final int NETWORK = 1;

        // category
        public static final int CATEGORY = 2;

        // channel
        public static final int CHANNEL = 3;

        // package
        public static final int PACKAGE = 4;

        // galleries with children
        public static final int GALLERIES_WITH_CHILDREN = 15;

        // albums
        public static final int ALBUMS = 6;

        // galleries
        public static final int GALLERIES = 5;

        /**
         * This is a node type, numbered separately from AssetTypes, where VIDEO is 1.
         */
        public static final int VIDEO = 10;

        public static final int AUDIO = 11;

        public static final int FILE = 12;

        public static final int LINK = 13;

        public static final int IMAGE = 14;

        public static final int BANNER_OR_FEATURED = 16;

        public static final int SUBCATEGORY = 21;

        public static final int INFO_PAGE = 32;

        public static final int SUB_CHANNEL = 22;

        public static final int INFO_SCREEN = 31;
    }

    /**
     * These form a three-state int flag: -1 unset, 0 false, 1 true, for fields where a boolean
     * cannot mark "not set". TEMP_ID shares 0 with VALUE_IS_FALSE, so the two cannot be told apart
     * by value.
     */
    public static final class FieldValue {

        // value is not set
        public static final int VALUE_IS_NOT_SET = -1;

        // value is false
        public static final int VALUE_IS_FALSE = 0;

        // value is true
        public static final int VALUE_IS_TRUE = 1;

        // temp id
        public static final int TEMP_ID = 0;
    }

    /**
     * Public class with intent's constants.
     */
    public static final class Intent {

        /**
         * Public class with constants with intents data.
         */
        public static final class IntentData {

            public static final String MENU_ID = "MENU_ID";

            public static final String FAVORITES_LIST_ID = "FAVORITES_LIST_ID";

            public static final String OPENED_FROM_SETTINGS = "OPENED_FROM_SETTINGS";
        }

        /**
         * Public class with constants with intents actions.
         */
        public static final class IntentActions {

            // Start key for Intent Action.
            private static final String INTENT_ACTION_PREFIX = "com.calvalia.android.intent.action.";

            /**
             * Each action is the prefix plus its name, e.g.
             * "com.calvalia.android.intent.action.IS_LOADING_FROM_SERVER". Senders and receivers
             * match on the whole string, so every value in this class must be distinct.
             */
            public static final String IS_LOADING_FROM_SERVER = INTENT_ACTION_PREFIX + "IS_LOADING_FROM_SERVER";

            public static final String OVERWRITE_VIDEOS_TO_STAY_IN_SPECIFIED_SPACE_IS_CHANGED = INTENT_ACTION_PREFIX + "OVERWRITE_VIDEOS_TO_STAY_IN_SPECIFIED_SPACE_IS_CHANGED";

            public static final String ALLOCATE_SPACE_FOR_VIDEO_CHANGED = INTENT_ACTION_PREFIX + "ALLOCATE_SPACE_FOR_VIDEO_CHANGED";

            public static final String IS_SINGLE_VIDEO = INTENT_ACTION_PREFIX + "IS_SINGLE_VIDEO";

            public static final String SHOW_LOADING_VIDEO_DIALOG = INTENT_ACTION_PREFIX + "SHOW_LOADING_VIDEO_DIALOG";

            public static final String HIDE_LOADING_VIDEO_DIALOG = INTENT_ACTION_PREFIX + "HIDE_LOADING_VIDEO_DIALOG";

            public static final String SURFACE_LAYOUT_SIZE_IS_CHANGED = INTENT_ACTION_PREFIX + "SURFACE_LAYOUT_SIZE_IS_CHANGED";

            public static final String ALL_ASSETS_DOWNLOADED_REMOVED = INTENT_ACTION_PREFIX + "ALL_ASSETS_DOWNLOADED_REMOVED";

            public static final String ASSET_DOWNLOADED_REMOVED = INTENT_ACTION_PREFIX + "ASSET_DOWNLOADED_REMOVED";

            public static final String NODE_DOWNLOADED = INTENT_ACTION_PREFIX + "NODE_DOWNLOADED";

            public static final String ASSET_DOWNLOADED = INTENT_ACTION_PREFIX + "ASSET_DOWNLOADED";

            public static final String NODE_IS_NOT_DOWNLOADED = INTENT_ACTION_PREFIX + "NODE_IS_NOT_DOWNLOADED";

            public static final String ASSET_IS_NOT_DOWNLOADED = INTENT_ACTION_PREFIX + "ASSET_IS_NOT_DOWNLOADED";

            public static final String ASSETS_DOWNLOADED_CHANGED = INTENT_ACTION_PREFIX + "ASSETS_DOWNLOADED_CHANGED";

            public static final String ASSET_DOWNLOAD_PROGRESS = INTENT_ACTION_PREFIX + "ASSET_DOWNLOAD_PROGRESS";

            // action menu item 
            public static final String MENU_ITEM = INTENT_ACTION_PREFIX + "MENU_ITEM";

            // action list menu items
            public static final String MENU_ITEMS_LIST = INTENT_ACTION_PREFIX + "MENU_ITEMS_LIST";

            // action menu name
            public static final String MENU_NAME = INTENT_ACTION_PREFIX + "MENU_NAME";

            // action ID of item
            public static final String ID = INTENT_ACTION_PREFIX + "ID";

            // parent ID of item
            public static final String PARENT_ID = INTENT_ACTION_PREFIX + "PARENT_ID";

            // action comment count is incremented.
            public static final String COMMENT_CNT = INTENT_ACTION_PREFIX + "COMMENT_CNT";

            // network ID
            public static final String NETWORK_ID = INTENT_ACTION_PREFIX + "NETWORK_ID";

            // action screen status
            public static final String SCREEN_TYPE = INTENT_ACTION_PREFIX + "SCREEN_TYPE";

            // action screen title
            public static final String SCREEN_TITLE = INTENT_ACTION_PREFIX + "SCREEN_TITLE";

            // url
            public static final String URL = INTENT_ACTION_PREFIX + "URL";

            public static final String SEARCH_LEVEL = INTENT_ACTION_PREFIX + "SEARCH_LEVEL";

            public static final String IS_SD = INTENT_ACTION_PREFIX + "IS_SD";

            // action IMAGE_URL of item
            public static final String IMAGE_URL = INTENT_ACTION_PREFIX + "IMAGE_URL";

            // position
            public static final String POSITION = "POSITION";

            // selected index
            public static final String SELECTED_INDEX = INTENT_ACTION_PREFIX + "SELECTED_INDEX";

            // selected menu index
            public static final String SELECTED_MENU_INDEX = INTENT_ACTION_PREFIX + "SELECTED_MENU_INDEX";

            // id of selected item.
            public static final String SELECTED_ID = INTENT_ACTION_PREFIX + "SELECTED_ID";

            // index of selected list.
            public static final String SELECTED_LIST_INDEX = INTENT_ACTION_PREFIX + "SELECTED_LIST_INDEX";

            public static final String IS_DOWNLOAD_ALL = INTENT_ACTION_PREFIX + "IS_DOWNLOAD_ALL";

            // user sort type
            public static final String USER_SORT = INTENT_ACTION_PREFIX + "USER_SORT";

            // download asset progress value
            public static final String ASSET_DOWNLOAD_PROGRESS_VALUE = INTENT_ACTION_PREFIX + "ASSET_DOWNLOAD_PROGRESS_VALUE";

            // finish login activity.
            public static final String FINISH_LOGIN_ACTIVITY = INTENT_ACTION_PREFIX + "FINISH_LOGIN_ACTIVITY";

            // finish all activity and move to main activity.
            public static final String FINISH_ALL_ACTIVITY = INTENT_ACTION_PREFIX + "FINISH_ALL_ACTIVITY";

            // temps
            public static final String TEMP = INTENT_ACTION_PREFIX + "TEMP";

            // update view in playlist when asset is downloaded.
            public static final String UPDATE_PLAYLIST_ITEMS = INTENT_ACTION_PREFIX + "UPDATE_PLAYLIST_ITEMS";

            // update view in favorites when asset is downloaded.
            public static final String UPDATE_FAVORITES_ITEMS = INTENT_ACTION_PREFIX + "UPDATE_FAVORITES_ITEMS";
            
            // update list of favorites when asset is downloaded.
            public static final String UPDATE_FAVORITES_LIST = INTENT_ACTION_PREFIX + "UPDATE_FAVORITES_LIST";

            // image assets
            public static final String IMAGE_ASSETS = "IMAGE_ASSETS";
            
            // message object
            public static final String MESSAGE_OBJECT = "MESSAGE_OBJECT";
            
            /**
             * Unlike most entries in this class, this one carries no prefix; the value is just
             * "IS_NETWORK".
             */
            public static final String IS_NETWORK = "IS_NETWORK";
            
            /**
             * This one is also unprefixed; the value is "PLAYLIST".
             */
            public static final String PLAYLIST = "PLAYLIST";
        }

    }

    /**
     * Class with shared preferences keys.
     */
    public static final class Store {

        /**
         * Class with SharedPreferences constants
         */
        public static final class SharedPreferences {

            // Shared preferences name.
            public static final String SHARED_PREFERENCES_NAME = "ichannelsportsSharedPreferences";

            // MD5_TOKEN
            public static final String MD5_TOKEN = "MD5_TOKEN";

            // TOKEN
            public static final String TOKEN = "TOKEN";

            // EMAIL
            public static final String EMAIL = "EMAIL";

            // FACEBOOKTOKEN
            public static final String FACEBOOKTOKEN = "FACEBOOKTOKEN";

            // PASSWORD
            public static final String PASSWORD = "PASSWORD";
            
            // FIRSTNAME
            public static final String FIRSTNAME = "FIRSTNAME";

            // LASTNAME
            public static final String LASTNAME = "LASTNAME";

            // ZIP
            public static final String ZIP = "ZIP";

            // USERNAME
            public static final String USERNAME = "USERNAME";
            
            // USER_GENDER
            public static final String USER_GENDER = "USER_GENDER";

            // USER_BIRTH_YEAR
            public static final String USER_BIRTH_YEAR = "USER_BIRTH_YEAR";

            public static final String VERSION = "VERSION";

            // current selected rated nodes.
            public static final String RATED_NODES = "RATED_NODES";

            // menu
            public static final String MENU = "MENU";

            /**
             * Class with user sort constants
             */
            public static final class UserSort {

                // user sort type
                public static final String FAVORITES_USER_SORT = "FAVORITES_USER_SORT";

                // user sort type
                public static final String PLAYLIST_USER_SORT = "PLAYLIST_USER_SORT";

                // user sort type
                public static final String VIDEO_MANAGER_USER_SORT = "VIDEO_MANAGER_USER_SORT";
            }

            /**
             * This is Store.SharedPreferences.Data, a different class from Constants.Data further
             * down, so refer to it through its enclosing class.
             */
            public static final class Data {

                // key for lists received.
                public static final String TYPE_LISTS_RESEIVED = "TYPE_LISTS_RESEIVED";
            }

            public static final class Notifications {

                // visible notifications count.
                public static final String VISIBLE_NOTIFICATIONS_COUNT = "VISIBLE_NOTIFICATIONS_COUNT";
            }

            /**
             * Class with Settings constants
             */
            public static final class Settings {

                // categories
                public static final String NOTIFY_ON_SELECTED_CATEGORIES = "NOTIFY_ON_SELECTED_CATEGORIES";

                // channels
                public static final String NOTIFY_ON_SELECTED_CHANNELS = "NOTIFY_ON_SELECTED_CHANNELS";

                // networks
                public static final String NOTIFY_ON_SELECTED_NETWORKS = "NOTIFY_ON_SELECTED_NETWORKS";
            }

            /**
             * Class with Video Manager constants
             */
            public static final class VideoManager {

                // automatically overwrite videos to stay in specified space.
                public static final String OVERWRITE_VIDEOS_TO_STAY_IN_SPECIFIED_SPACE = "OVERWRITE_VIDEOS_TO_STAY_IN_SPECIFIED_SPACE";

                // allocate space for videos.
                public static final String ALLOCATE_SPACE_FOR_VIDEOS = "ALLOCATE_SPACE_FOR_VIDEOS";

                // 25%
                public static final int ALLOCATE_SPACE_FOR_VIDEOS_25 = 0;

                // 50%
                public static final int ALLOCATE_SPACE_FOR_VIDEOS_50 = 1;

                // 75%
                public static final int ALLOCATE_SPACE_FOR_VIDEOS_75 = 2;

                // 100%
                public static final int ALLOCATE_SPACE_FOR_VIDEOS_100 = 3;
            }
        }
    }

    /**
     * Class with image library constants.
     */
    public static final class ImageLib {

        /**
         * Picasso it is image library which is used to load  asynch iamge
         */
        public static final boolean isPicassoUsed = false;
    }

    /**
     * Class with server image size ratios.
     */
    public static final class ServerImageSizeRatio {

        /**
         * image proportion used to set video attachment in header for single
         * activity video.
         */
        public static final double VIDEO_H_TO_W_RATIO = 0.5625;

        /**
         * image proportion used for network elements and attachment.
         */
        public static final double NETWORK_IMAGE_H_TO_W_RATIO = 0.373148;

        /**
         * image proportion used for multi layout.
         */
        public static final double CATEGORY_IMAGE_H_TO_W_RATIO = 0.15648;
    }

    /**
     * This is Constants.Data, a different class from Store.SharedPreferences.Data above.
     */
    public static final class Data {

        public static final class ScreenType {

            public static final int TOP_10_SCREEN_TYPE = 1;

            public static final int WHATS_NEW_SCREEN_TYPE = 2;

            public static final int PICK_OF_THE_DAY_SCREEN_TYPE = 3;

            /**
             * Declared out of numeric order: 13 is the highest screen type, and 4 to 12 follow
             * after it.
             */
            public static final int FEATURED_SCREEN_TYPE = 13;

            public static final int NETWORKS_SCREEN_TYPE = 4;

            public static final int CATEGORIES_SCREEN_TYPE = 5;

            public static final int CHANNELS_SCREEN_TYPE = 6;

            public static final int PACKAGES_SCREEN_TYPE = 7;

            public static final int VIDEOS_SCREEN_TYPE = 8;

            public static final int PLAYLISTS_SCREEN_TYPE = 9;

            public static final int FAVORITES_SCREEN_TYPE = 10;

            public static final int SETTINGS_SCREEN_TYPE = 11;

            public static final int SEARCH_SCREEN_TYPE = 12;
        }
    }

    /**
     * Class with Debug constants.
     */
    public static final class Debug {

        /**
         * Enable or disable acra report profile.
         */
        public static final boolean IS_ACRA_ENABLED = true;

        /**
         * Label for logging.
         */
        public static final String DEBUG_TAG = "ichannelsports";

        /**
         * Log tag.
         */
        public static final String TAG = "ichannelsports";

        /**
         * Enable or disable debug mode.
         */
        public static final boolean IS_DEBUG = false;
    }

    public static final class Result {

        public static final class OverwriteVideosResult {

            /**
             * 0 when nothing had to be removed; 1 and 2 report whether the deletion went through.
             */
            public static final int FILES_DOES_NOT_REGUIRE_REWRITING = 0;

            public static final int FILES_ARE_DELETED = 1;

            public static final int FILES_ARE_NOT_DELETED = 2;
        }
    }
}
