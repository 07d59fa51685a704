/*
 * Gathers string constants into nested static classes: a broadcast action name, web and deep-link
 * pieces, SharedPreferences file names and keys, default directory names and labels, swipe-action
 * labels, and gallery keys. CategoryManager uses SharedPreferencesName, KEY_CATEGORY_LIST and
 * CATEGORY_ALL.
 */
package com.velvotro.project.commonlibrary;

public class Constant {

  public static class Action {
    /**
     * Private prefix that puts action strings under the library's package name, so UPDATE_WIDGET
     * resolves to the prefix followed by "UPDATE_WIDGET".
     */
    private static final String ACTION_PRE = "com.velvotro.project.commonlibrary.";
    public static final String UPDATE_WIDGET = ACTION_PRE + "UPDATE_WIDGET";
  }

  public static class UrlLink {
    public static final String PROTOCOL_LINK    = "http://www.countdown.example/about/djsagreement.html";
    public static final String PRIVACY_LINK     = "http://www.countdown.example/about/djsprivacy.html";
    // Deep Link

    public static final String DEEP_LINK_DOMAIN = "link.countdown.example";
    /**
     * The deep-link scheme and domain are kept apart from the three path values, which each begin
     * with a slash.
     */
    public static final String DEEP_LINK_SCHEME = "https";
    public static final String DEEP_LINK_ZMSJ   = "/j/andjs";
    public static final String DEEP_LINK_HDM    = "/j/andjshdm";
    public static final String DEEP_LINK_DEYAN  = "/j/deyanfx";
  }

  /**
   * Names of the preference files and of the keys inside them. Renaming a key string leaves data
   * saved under the old key unread; for example, CategoryManager would treat the category list as
   * absent and seed its defaults again.
   */
  public static class SP {
    public static final String SharedPreferencesName           = "CountDown";
    public static final String SharedPreferencesNameForGallery = "CountDownGallery";

    public static final String KEY_PRE_VERSION_CODE            = "PRE_VERSION_CODE";
    public static final String KEY_ACCEPT_PROTOCOL             = "ACCEPT_PROTOCOL";
    public static final String KEY_REQUEST_PERMISSION_DAY      = "REQUEST_PERMISSION_DAY";
    public static final String KEY_GALLERY_TYPE                = "GALLERY_TYPE";
    public static final String KEY_GALLERY_SELECTED_PATH       = "GALLERY_SELECTED_PATH";
    public static final String KEY_FIRST_GUIDE                 = "FIRST_GUIDE";
    public static final String KEY_SETTINGS                    = "SETTINGS";
    public static final String KEY_FAST_ADD_EVENT              = "FAST_ADD_EVENT";
    public static final String KEY_EVENT_LIST                  = "EVENT_LIST";
    public static final String KEY_CATEGORY_LIST               = "CATEGORY_LIST";
    public static final String KEY_GM_CONFIGS                  = "GM_CONFIGS";
    public static final String KEY_RECORDSREEN                 = "RECORDSREEN";
    public static final String KEY_CALENDAR_EVENT_ADD_COUNT    = "CALENDAR_EVENT_ADD_COUNT";
  }

  public static class DefaultValue {
    public static final String WALLPAPER_DIR         = "wallpaper";
    public static final String DYNAMIC_WALLPAPER_DIR = "dynamic_wallpaper";
    public static final String POSTER_DIR            = "poster";
    /**
     * Unlike its siblings this field is not final, so it can be reassigned at runtime.
     * CategoryManager.createData reads it when building the default list, so the value at that
     * moment is the one saved as the first category.
     */
    public static String CATEGORY_ALL                = "全部";
  }

  public static class SwipeAction {
    /**
     * Chinese labels for delete, pin to top and edit.
     */
    public static final String DELETE = "删除";
    public static final String TOP    = "置顶";
    public static final String EDIT   = "编辑";
  }

  public static class Gallery {
    public static final String KEY_STR   = "GALLERY_KEY_PLACEHOLDER";
    public static final String KEY_TYPE  = "type";
    public static final String KEY_PIC   = "pic";
    public static final String KEY_VIDEO = "video";
  }
}
