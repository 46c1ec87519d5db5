/*
 * Holds the app's shared values as interface fields, which are implicitly public, static and
 * final, so an implementing class can use them unqualified. The values are grouped by use: account
 * and server settings, preference and key names, intent extra keys, table names, date patterns,
 * screen and button labels, cache keys, action and request codes, time spans and map coordinates.
 * Nothing here computes anything; only the two LatLng fields build objects, once, when the
 * interface is initialized.
 */
package com.talvolin.connekt.binnenvaart;

import com.google.android.gms.maps.model.LatLng;

/**
 * Constants interface to be implemented by all classes that need access to app constants.
 */
public interface Constants {

	//Account constants
	String ACCOUNT_TYPE       				= "com.talvolin.connekt.binnenvaart";
	String AUTHTOKEN_TYPE_FULL_ACCESS  		= "Full access";

	//Server, update and mail constants
	String URL_API_DEBUG = "http://api-debug.example";
	/**
	 * Only the release address uses https; the debug and staging ones use plain http.
	 */
	String URL_API_STAGING = "http://api-staging.example";
	String URL_API_RELEASE = "https://api.example";

	String UPDATE_BUNDLE = "com.talvolin.connekt.binnenvaart";
	String UPDATE_ENCRYPTION_KEY = "YOUR_UPDATE_ENCRYPTION_KEY";
	String UPDATE_ENCRYPTION_KEY_ID = "binnenvaart_android";
	String URL_MAILSERVER_RELEASE = "securemail.bics.nl";
	String URL_MAILSERVER_DEBUG = "securemail.bicstest.nl";
	String CBS_ERINOT_EMAIL_RELEASE = "123456945@edi.bics.nl";
	String CBS_ERINOT_EMAIL_DEBUG = "123456945@edi.bicstest.nl";

	//Network communication constants
	String API_KEY								= "YOUR_API_KEY";
	/**
	 * The trailing space separates the scheme word from the credential that follows it in an HTTP
	 * Authorization header value.
	 */
	String BEARER 								= "Bearer ";
	String BASIC 								= "Basic ";

	//Other constants
	String COLON 								= ":";
	String FEEDBACK_EMAIL 						= "feedback@mail.example";
	String URL_RIVERINFO_API				    = "http://www.riverinformationservices.com";
	String URL_STATIC_MAP_POI_ICON          = "http://static.example/in-app/ic_poi_message.png";
	String FLURRY_KEY							= "YOUR_FLURRY_KEY";

	//Preferences
	String PREF_PACKED_DB_VERSION 				= "packed_db_version";
	/**
	 * These are key strings, so data saved under an old value is no longer found once the value is
	 * changed.
	 */
	String PREF_INSTALL_DB 						= "installDB";
	String PREF_MESSAGES_LAST_READ 				= "messages_last_read";
	String PREF_CURRENT_SKIPPER_ID 				= "current_skipper_id";
	String PREFERENCES_NAME 					= "binnenvaart";

	//Keystore
	String KEY_VOYAGE = "voyage";
	String KEY_VOYAGE_NUMBER = "voyage_number";
	/**
	 * KEY_LOGIN has the same text as CACHE_LOGIN, and KEY_VOYAGE the same as EXTRA_VOYAGE, so any
	 * store holding keys from both groups would treat them as one key.
	 */
	String KEY_LOGIN =  "login";
	String KEY_AUTH = "binnenvaart_auth";
	String KEY_AUTH_EXPIRES_IN= "binnenvaart_auth_expires_in";
	String KEY_AUTH_EXPIRES = "binnenvaart_auth_expires";
	String KEY_REFRESH_AUTH = "binnenvaart_refresh_auth";
	String KEY_REFRESH_AUTH_EXPIRES_IN = "binnenvaart_refresh_auth_expires_in";
	String KEY_REFRESH_AUTH_EXPIRES = "binnenvaart_refresh_auth_expires";

	//Error constants
	String ERROR_NETWORK_ERROR = "error_no_network";
	String LOGIN_ERROR_BAD_CREDENTIALS = "error_bad_credential";
	String LOGIN_ERROR_BANNED_CREDENTIALS = "error_banned_credential";
	String LOGIN_ERROR_NO_ACCOUNT = "error_no_account";
	String SHIP_ERROR_ALREADY_EXISTS 			= "error_ship_already_exists";

	//Bundle keys
	String EXTRA_POI                 			= "poi";
	/**
	 * Extra keys name values in an Intent's Bundle; sender and receiver must use the same
	 * constant.
	 */
	String EXTRA_SHIP                			= "ship";
	String EXTRA_SKIPPER             			= "skipper";
	String EXTRA_VOYAGE              			= "voyage";
	String EXTRA_FIRST_REPORT        			= "first_report";
	String EXTRA_LOCATION_DEPARTURE  			= "location_departure";
	String EXTRA_SELECTED_LOCATION   			= "selected_location";
	String EXTRA_SELECTED_GOOD       			= "selected_good";
	String EXTRA_USERNAME							= "username";
	String EXTRA_START_HOME							= "start_home";
	String EXTRA_CAMERA_POSITION					= "camera_position";
	String EXTRA_LEFT_TOP							= "left_top";
	String EXTRA_RIGHT_BOTTOM						= "right_bottom";
	String EXTRA_MESSAGE							= "message";
	String EXTRA_MY_LOCATION						= "my_location";

	//Keys for database tables
	String RIS_TABLE_COUNTRIES 					        = "countries";
	/**
	 * Each value is a table name, so it must equal the name the database actually uses; a mismatch
	 * only surfaces when a query runs.
	 */
	String RIS_TABLE_LOCATIONS 							= "locations";
	String RIS_TABLE_GOODS 								= "goods";
	String RIS_TABLE_DANGEROUS_GOODS 					= "adncodes";

	//Formats for dates in the app
	String DATE_FORMAT_VOYAGE 							= "yyyy-MM-dd HH:mm:ss";
	/**
	 * Day first, then month and four-digit year; in these patterns MM is the month while mm in the
	 * voyage format is minutes, and HH there is a 24-hour clock.
	 */
	String DATE_FORMAT_MESSAGE 							= "dd-MM-yyyy";

	//Login page
	String PROPERTY_ACCOUNT				 				= "property_account";
	String PAGE_LOGIN 									= "Login screen";

	// Home page
	String PAGE_HOME                                    = "Home screen";
	String BUTTON_ADD_SHIP                              = "add ship clicked";
	String BUTTON_CONNEKT								= "connekt clicked";
	String BUTTON_LOGOUT                                = "logout clicked";
	String BUTTON_RATE_APP                              = "app rate clicked";
	String BUTTON_AFL									= "talvolin clicked";
	String BUTTON_DELTE_SHIP							= "delete ship clicked";
	String BUTTON_CREATE_PROFILE                        = "profile created";
	String BUTTON_SEND_FEEDBACK							= "send feedback clicked";
	String BUTTON_REGISTER_VOYAGE						= "register voyage clicked";

	// Select Ship page
	String PAGE_SELECT_SHIP								= "Select ship screen";

	// Shipdetails page
	String PAGE_SHIP									= "Ship screen";

	// Select ship and voyage page
	String PAGE_SELECT_DETAILS							= "Select ship details screen";

	// Locations page
	String PAGE_SEARCH_LOCATIONS						= "Search locations screen";

	// Search goods page
	String PAGE_SEARCH_GOODS							= "Search goods screen";

	//New voyage page
	String PAGE_NEW_VOYAGE								= "New voyage screen";

	// Map page
	String BUTTON_FILTER								= "filter %s selected";
	/**
	 * BUTTON_FILTER above holds a %s placeholder for String.format to fill; these labels contain
	 * no placeholder.
	 */
	String BUTTON_POI									= "poi selected";
	String BUTTON_MESSAGE								= "message selected";
	String BUTTON_CLUSTER								= "cluster selected";
	String PAGE_POI_FILTER								= "Filter POI screen";
	String PAGE_POI_DETAIL                              = "Poi detail screen";
	String PAGE_MESSAGE_LIST							= "Message list screen";
	String PAGE_MESSAGE_DETAIL                          = "Message detail screen";

	//Create profile page
	String PAGE_CREATE_PROFILE							= "Create profile screen";
	String PAGE_SPLASH									= "Splash screen";

	//About page
	String PAGE_ABOUT									= "About screen";

	//Edit Profile page
	String PAGE_PROFILE                             = "Profile page";
	String BUTTON_SAVE_PROFILE						= "save profile clicked";
	String PAGE_VOYAGE_LOG							= "Voyage log screen";
	String PAGE_REGISTER_VOYAGE						= "Register voyage screen";

	// Cache keys
	String CACHE_LOGIN = "login";
	String CACHE_ACCOUNT = "account";
	String CACHE_ADD_ACCOUNT = "add_account";
	String CACHE_VERSIONCHECK = "version_check";
	String CACHE_GET_SHIPS = "get_ships";
	String CACHE_ADD_SHIP = "add_ship";
	String CACHE_UPDATE_SHIP = "update_ship";
	String CACHE_UPDATE_ACCOUNT = "update_account";
	String CACHE_GET_TRIPS = "get_trips";
	/**
	 * From here on the cache keys end in an underscore, so they read as prefixes followed by a
	 * further part; the keys above are complete on their own.
	 */
	String CACHE_POI = "poi_";
	String CACHE_COUNTRY = "country_";
	String CACHE_GOODS = "goods_";
	String CACHE_LOCATION = "location_";
	String CACHE_DANGEROUS_GOODS = "dangerous_goods_";
	String CACHE_EMAIL = "email_";
	String CACHE_MESSAGES = "messages_";

	//Actions
	int ACTION_CODE_LOCATION = 20;
	/**
	 * The codes from 30 to 33 run in sequence, and no action code equals any of the request codes
	 * below.
	 */
	int ACTION_CODE_GOOGLE_PLAY = 30;
	int ACTION_CODE_GOOGLE_PLAY_HTTP = 31;
	int ACTION_CODE_GOOGLE_PLAY_HTTPS = 32;
	int ACTION_CODE_GOOGLE_PLAY_MARKET = 33;
	// Action names for server and email results
	String ACTION_LOGIN = "logged in";
	String ACTION_GET_ACCOUNT = "account retrieved";
	String ACTION_GET_SHIPS = "ships retrieved";
	String ACTION_ADD_SHIP = "ship added on server";
	String ACTION_EDIT_SHIP = "ship edited";
	String ACTION_DELETE_SHIP = "ship deleted on server";
	String ACTION_PROFILE_CREATED = "profile created on server";
	String ACTION_PROFILE_EDITED = "profile edited on server";
	String ACTION_REGISTER_VOYAGE = "voyage registered via email";
	String ACTION_REGISTER_VOYAGE_DELAYED = "voyage registered via email delayed";
	String ACTION_REGISTER_VOYAGE_FAILED = "voyage register via email failed";
	String ACTION_CANCEL_VOYAGE_FAILED = "voyage cancel via email failed";
	String ACTION_CANCEL_VOYAGE_DELAYED = "voyage canceled via email delayed";
	String ACTION_DELETE_VOYAGE_FAILED = "voyage delete via email failed";
	String ACTION_DELETE_VOYAGE_DELAYED = "voyage deleted via email delayed";


	// Email error constants
	String EMAIL_ERROR_AUTH = "email_error_auth";
	String EMAIL_ERROR_OTHER = "email_error_other";
	String EMAIL_ERROR_NO_PASSWORD = "email_no_password";

	//POI detail error's
	String POI_DETAIL_ERROR_CACHE = "poi_detail_cache";
	String POI_DETAIL_ERROR_DELETED = "poi_detail_deleted";

	// Date constants
	long ONE_MINUTE = 60000l;
	/**
	 * Computed in long arithmetic: 1000 × 60 × 5 = 300000 ms, five times ONE_MINUTE; the lowercase
	 * l after a literal marks it as long.
	 */
	long FIVE_MINUTES = 1000l * 60 * 5;
	long FIVE_SECONDS = 5000l;
	/**
	 * 3600000 ms is 60 × 60 × 1000, which is sixty times ONE_MINUTE.
	 */
	long ONE_HOUR = 3600000l;

	// Threadcount constants
	int THREAD_COUNT_3 = 3;
	int THREAD_COUNT_4 = 4;

	// Request codes
	int REQUEST_CODE_FIND_LOCATION_DEP = 101;
	int REQUEST_CODE_FIND_LOCATION_DEST = 102;
	int REQUEST_CODE_SELECT_FIRST_REPORT = 104;
	int REQUEST_CODE_FIND_GOODS = 201;
	int REQUEST_CODE_NEW_VOYAGE = 301;
	/**
	 * REQUEST_ADD_SHIP, at 103, fills the gap between the departure, destination and first-report
	 * codes; all seven request codes differ, so a result handler can tell them apart.
	 */
	int REQUEST_ADD_SHIP = 103;
	int REQUEST_CODE_MESSAGES_LIST = 401;

	// ERINOT email
	String ERINOT_EMAIL_SUBJECT = "Transport Notification Message Bulkmelder V1.0.0 ERINOT 1.2";
	String ERINOT_EMAIL_RECIPIENT_DEBUG = "900041040@edi.bicstest.nl";
	String ERINOT_EMAIL_RECIPIENT_RELEASE = "123456936@edi.bics.nl";

	// LatLng's
	LatLng TALVOLIN = new LatLng(52.390000, 4.888336);
	/**
	 * Each LatLng takes latitude first, then longitude, in degrees; the object is built once and
	 * shared by every class that uses the constant.
	 */
	LatLng NETHERLANDS = new LatLng(52.234528, 5.437374);

	//Earth's radius in km, for great circle distances
	double EARTH_RADIUS = 6371.01;



}
