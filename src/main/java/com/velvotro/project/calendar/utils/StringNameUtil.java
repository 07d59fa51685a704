/*
 * Maps integer type codes to localized display labels and back, for sort order, repeat,
 * notification rate, display unit and animation type. Each nested class keeps a static list,
 * filled from string resources on its first call with the first Context given and reused
 * afterwards. Every public method calls the init method first, so no setup order is needed. In
 * most classes the list position is the type code, while DisplayUnit keeps a parallel list of
 * codes. Lookups outside the list fall back to a fixed label or code.
 */
package com.velvotro.project.calendar.utils;

import android.content.Context;

import com.velvotro.project.calendar.R;
import com.velvotro.project.commonlibrary.annotation.EAnimationType;
import com.velvotro.project.commonlibrary.annotation.EDisplayUnit;
import com.velvotro.project.commonlibrary.annotation.ENotificationRate;
import com.velvotro.project.commonlibrary.annotation.ERepeat;
import com.velvotro.project.commonlibrary.annotation.ESortType;

import java.util.ArrayList;
import java.util.List;

/**
 * Transform type to 显示的文案
 */

public class StringNameUtil {

    public static class SortType {
        /**
         * Labels indexed by sort type code; null until initNames runs, then shared by every
         * caller.
         */
        static List<String> nameList;

        /**
         * Only the upper bound is checked. Any type at or past the list size returns the customize
         * label, so type 2 and type 1 both give it. A negative type reaches ArrayList.get and
         * throws IndexOutOfBoundsException.
         */
        public static String getName(Context context, int type) {
            initNames(context);
            if(type >= nameList.size()){
                return context.getString(R.string.sort_type_customize);
            }
            return nameList.get(type);
        }

        public static List<String> getNameList(Context context) {
            initNames(context);
            // Returns the cached list itself, so changes a caller makes to it alter later getName
            // and getType results.
            return nameList;
        }

        public static int getType(Context context, String name) {
            initNames(context);
            // Matching is by String equality against the cached labels; an unknown or null name
            // yields ESortType.Manunal.
            return nameList.contains(name) ? nameList.indexOf(name) : ESortType.Manunal;
        }

        static void initNames(Context context) {
            // Once filled, the list is never rebuilt, so labels stay in the language of the first
            // Context used.
            if (nameList != null) {
                return;
            }

            // Insertion order defines the codes: the time label is at 0 and the customize label at
            // 1.
            nameList = new ArrayList<>();
            nameList.add(context.getString(R.string.sort_type_time));
            nameList.add(context.getString(R.string.sort_type_customize));
        }
    }

    public static class RepeatName {
        static List<String> repeatNameList;

        /**
         * A type of 5 or more returns the none label, the same text stored at index 0; a name not
         * in the list maps back to ERepeat.None.
         */
        public static String getName(Context context, int type) {
            initRepeatNames(context);
            if(type >= repeatNameList.size()){
                return context.getString(R.string.repeat_type_none);
            }
            return repeatNameList.get(type);
        }

        public static List<String> getNameList(Context context) {
            initRepeatNames(context);
            return repeatNameList;
        }

        public static int getType(Context context, String name) {
            initRepeatNames(context);
            return repeatNameList.contains(name) ? repeatNameList.indexOf(name) : ERepeat.None;
        }

        static void initRepeatNames(Context context) {
            if (repeatNameList != null) {
                return;
            }

            // Five entries with codes 0 to 4: none, every day, every week, every month, every
            // year.
            repeatNameList = new ArrayList<>();
            repeatNameList.add(context.getString(R.string.repeat_type_none));
            repeatNameList.add(context.getString(R.string.repeat_type_every_day));
            repeatNameList.add(context.getString(R.string.repeat_type_every_week));
            repeatNameList.add(context.getString(R.string.repeat_type_every_month));
            repeatNameList.add(context.getString(R.string.repeat_type_every_year));
        }
    }

    public static class NotificationName {

        static List<String> nameList;

        public static String getName(Context context, int type) {
            initNames(context);
            // Codes past the six entries fall back to the none label, which is also the label at
            // index 0.
            if(type >= nameList.size()){
                return context.getString(R.string.notification_type_none);
            }
            return nameList.get(type);
        }

        public static List<String> getNameList(Context context) {
            initNames(context);
            return nameList;
        }

        public static int getType(Context context, String name) {
            initNames(context);
            return nameList.contains(name) ? nameList.indexOf(name) : ENotificationRate.None;
        }

        static void initNames(Context context) {
            if (nameList != null) {
                return;
            }

            // Order fixes the codes: 0 none, 1 once, 2 every day, 3 every week, 4 every month, 5
            // every year.
            nameList = new ArrayList<>();
            nameList.add(context.getString(R.string.notification_type_none));
            nameList.add(context.getString(R.string.notification_type_once));
            nameList.add(context.getString(R.string.notification_type_every_day));
            nameList.add(context.getString(R.string.notification_type_every_week));
            nameList.add(context.getString(R.string.notification_type_every_month));
            nameList.add(context.getString(R.string.notification_type_every_year));
        }
    }

    public static class DisplayUnit {

        static List<String> nameList;
        /**
         * Display unit codes kept at the same positions as nameList, so a code is not assumed to
         * equal its index.
         */
        static List<Integer> typeList;

        public static String getName(Context context, int type) {
            initNames(context);
            // Boxes type and searches typeList by Integer equality. For example, if type equals
            // EDisplayUnit.Hour the index is 2 and the hour label is returned, while an unknown
            // code gives the unit_day label.
            int index = typeList.indexOf(new Integer(type));
            return index >= 0 ? nameList.get(index) : context.getString(R.string.unit_day);
        }

        public static List<String> getNameList(Context context) {
            initNames(context);
            return nameList;
        }

        public static int getType(Context context, String name) {
            initNames(context);
            // Reverse lookup by position: the label's index in nameList picks the code at the same
            // index in typeList, and an unknown name gives EDisplayUnit.Second.
            int index = nameList.indexOf(name);
            return index >= 0 ? typeList.get(index) : EDisplayUnit.Second;
        }

        static void initNames(Context context) {
            // Only nameList is checked, which holds because typeList is filled in the same call
            // right after it.
            if (nameList != null) {
                return;
            }

            nameList = new ArrayList<>();
            nameList.add(context.getString(R.string.display_unit_second));
            nameList.add(context.getString(R.string.display_unit_minute));
            nameList.add(context.getString(R.string.display_unit_hour));
            nameList.add(context.getString(R.string.display_unit_day));
            nameList.add(context.getString(R.string.display_unit_ddhhmmss));
            nameList.add(context.getString(R.string.display_unit_yyyymmdd));

            // Unit type values, in the same order as nameList
            typeList = new ArrayList<>();

            typeList.add(EDisplayUnit.Second);
            typeList.add(EDisplayUnit.Minute);
            typeList.add(EDisplayUnit.Hour);
            typeList.add(EDisplayUnit.Day);
            typeList.add(EDisplayUnit.DayHourMinuteSecond);
            typeList.add(EDisplayUnit.YearMonthDay);

        }
    }

    public static class AnimationType {

        static List<String> nameList;

        public static String getName(Context context, int type) {
            initNames(context);
            // Codes past the five entries return the fall label, a resource that is not among the
            // stored names.
            if(type >= nameList.size()){
                return context.getString(R.string.animation_type_fall);
            }
            return nameList.get(type);
        }

        public static List<String> getNameList(Context context) {
            initNames(context);
            return nameList;
        }

        public static int getType(Context context, String name) {
            initNames(context);
            // Unknown names map to EAnimationType.Evaporate.
            return nameList.contains(name) ? nameList.indexOf(name) : EAnimationType.Evaporate;
        }

        static void initNames(Context context) {
            if (nameList != null) {
                return;
            }

            // Codes by order: 0 evaporate, 1 rainbow, 2 line, 3 scale, 4 none.
            nameList = new ArrayList<>();
            nameList.add(context.getString(R.string.animation_type_evaporate));
            nameList.add(context.getString(R.string.animation_type_rainbow));
            nameList.add(context.getString(R.string.animation_type_line));
            nameList.add(context.getString(R.string.animation_type_scale));
            nameList.add(context.getString(R.string.animation_type_none));
        }
    }

}
