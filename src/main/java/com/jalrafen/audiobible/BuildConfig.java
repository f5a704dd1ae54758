package com.jalrafen.audiobible;

public final class BuildConfig {
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "publicreadingofscripture";
  public static final String LOGIN_SERVER_ID = "com.jalrafen.public.reading";
  public static final String DEFAULT_LANGUAGE_CODE = "en";
  public static final boolean SET_DEFAULT_LANGUAGE = false;
  public static final boolean PRS_PRODUCT = true;
  public static final boolean DEFAULT_TO_HIGH_QUALITY_AUDIO = false;
  public static final boolean REQUIRE_USER_LOGIN = true;
  public static final boolean SUPPORTS_USER_LANGUAGE = true;
  public static final boolean APPEND_APP_LANGUAGE_TO_ONLINE_HELP_LINK = true;
  public static final boolean APPEND_BIBLE_LANGUAGE_TO_ONLINE_PLAYLIST_LINK = true;
  public static final boolean ENABLE_REMOTE_NOTIFICATIONS = true;
  public static final boolean SHOW_SEARCH_IF_SUPPORTED_BY_BIBLE = true;
  public static final boolean SHOW_LOGIN_OPTION_AT_LAST_GUIDE_PAGE_IF_NOT_LOGGED_IN = true;
  public static final String APPLICATION_ID = "com.jalrafen.public.reading";
  public static final boolean DEBUG = false;
  public static final int VERSION_CODE = 442;
  public static final String VERSION_NAME = "8.05.001.0";
  public static final boolean USES_FACEBOOK_SDK = false;
  public static final java.util.Map<String, String> BIBLE_LICENSE_MAP = new java.util.HashMap<String, String>() {{
    put("88d093ac505f41fc9e76afece6bf260a", "com.jalrafen.prs.complete.audio");
  }};
  public static final String[] BUNDLED_LOCALES = {
  "en",
  "es",
  "ja",
  "zh-Hans",
  "zh-Hant",
  "ko"
};
}
