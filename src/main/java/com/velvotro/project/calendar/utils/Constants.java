/*
 * Bundle keys for an event id, a back-page id and a drag flag; each key's value equals its field
 * name.
 */
package com.velvotro.project.calendar.utils;

public class Constants {
    public static class BoundleParam {
        public static String BUNDLE_NAME_EVENT_ID = "BUNDLE_NAME_EVENT_ID";

        public static String BUNDLE_BACK_PAGE_ID = "BUNDLE_BACK_PAGE_ID";

        public static String BUNDLE_ENABLE_DRAG_ID = "BUNDLE_ENABLE_DRAG_ID";
    }
}
