package com.libs.framworks;

/**
 * The app's running state shared by its screens: login, section and reading settings, the
 * network status (200 ok, 300 busy, 400 down) and the offsets of the world clocks.
 */
public class BaseConfig {
	public static boolean IS_LOGIN;
	public static boolean IS_LOGINNING;
	public static boolean IS_BIND_FACEBOOK;
	public static int USER_ID;
	public static String USER_NAME = "";
	public static String USER_GMAIL = "";

	public static int SECTION_SIZE;
	public static int SECTION_MODE;
	public static int SECTION_MAX_COUNT = 6;

	public static boolean TTS_SERVICE;
	public static boolean AUTO_SWIPE;
	public static boolean IS_FRIEND_ACTION = true;
	public static int friend_action_index;
	public static int LAST_ACTIVITY;

	public static int NETWOTK_STATUS = 200;
	public static String NETWOTK_LAST_MESSAGE = "";

	/** Hours from UTC of the cities in R.array.time_location, in that order. */
	public static int[] TIME_ZONE_OFFSET = { 8, 9, 0, -5 };
}
