/*
 * Holds shared lookup tables and calculations for the timetable. Weekday numbers map to Chinese
 * weekday labels. A course id is reduced modulo 15 to pick one of fifteen card backgrounds, in a
 * normal or a collapsed variant. The class also works out the current teaching week from the term
 * start time, and gives each course a priority score for the selected week. The maps are filled
 * once in the static block and are only read afterwards.
 */
package cn.ixvaren.edu.ytvc.timetable.model.util;

import android.annotation.SuppressLint;

import cn.ixvaren.edu.ytvc.R;
import cn.ixvaren.edu.ytvc.timetable.model.Course;

import java.util.HashMap;
import java.util.Map;

@SuppressLint("UseSparseArrays")
public class TimeTableUtil {

    /**
     * Keys run 1 to 7, Monday first. Any other weekday number returns null.
     */
    private static final Map<Integer, String> WEEKDAY_NAME_CACHE = new HashMap<Integer, String>();
    /**
     * Keys 0 to 14 pair index n with background n+1. The collapsed map below uses the same keys.
     */
    private static final Map<Integer, Integer> COURSE_CELL_BG_NORMAL_CACHE = new HashMap<Integer, Integer>();
    private static final Map<Integer, Integer> COURSE_CELL_BG_COLLEAPSE_CACHE = new HashMap<Integer, Integer>();
    /**
     * The product is 604,800,000, which fits in int arithmetic before it is widened to long.
     */
    public static final long WEEK_MILLISECOND = 7 * 24 * 60 * 60 * 1000;
    public static final long DAY_MILLISECOND = 24 * 60 * 60 * 1000;

    static {
        WEEKDAY_NAME_CACHE.put(1, "周一");
        WEEKDAY_NAME_CACHE.put(2, "周二");
        WEEKDAY_NAME_CACHE.put(3, "周三");
        WEEKDAY_NAME_CACHE.put(4, "周四");
        WEEKDAY_NAME_CACHE.put(5, "周五");
        WEEKDAY_NAME_CACHE.put(6, "周六");
        WEEKDAY_NAME_CACHE.put(7, "周日");
        COURSE_CELL_BG_NORMAL_CACHE.put(0, R.drawable.ic_course_bg_1);
        COURSE_CELL_BG_NORMAL_CACHE.put(1, R.drawable.ic_course_bg_2);
        COURSE_CELL_BG_NORMAL_CACHE.put(2, R.drawable.ic_course_bg_3);
        COURSE_CELL_BG_NORMAL_CACHE.put(3, R.drawable.ic_course_bg_4);
        COURSE_CELL_BG_NORMAL_CACHE.put(4, R.drawable.ic_course_bg_5);
        COURSE_CELL_BG_NORMAL_CACHE.put(5, R.drawable.ic_course_bg_6);
        COURSE_CELL_BG_NORMAL_CACHE.put(6, R.drawable.ic_course_bg_7);
        COURSE_CELL_BG_NORMAL_CACHE.put(7, R.drawable.ic_course_bg_8);
        COURSE_CELL_BG_NORMAL_CACHE.put(8, R.drawable.ic_course_bg_9);
        COURSE_CELL_BG_NORMAL_CACHE.put(9, R.drawable.ic_course_bg_10);
        COURSE_CELL_BG_NORMAL_CACHE.put(10, R.drawable.ic_course_bg_11);
        COURSE_CELL_BG_NORMAL_CACHE.put(11, R.drawable.ic_course_bg_12);
        COURSE_CELL_BG_NORMAL_CACHE.put(12, R.drawable.ic_course_bg_13);
        COURSE_CELL_BG_NORMAL_CACHE.put(13, R.drawable.ic_course_bg_14);
        COURSE_CELL_BG_NORMAL_CACHE.put(14, R.drawable.ic_course_bg_15);
        COURSE_CELL_BG_COLLEAPSE_CACHE.put(0, R.drawable.ic_course_bg_1_collapse);
        COURSE_CELL_BG_COLLEAPSE_CACHE.put(1, R.drawable.ic_course_bg_2_collapse);
        COURSE_CELL_BG_COLLEAPSE_CACHE.put(2, R.drawable.ic_course_bg_3_collapse);
        COURSE_CELL_BG_COLLEAPSE_CACHE.put(3, R.drawable.ic_course_bg_4_collapse);
        COURSE_CELL_BG_COLLEAPSE_CACHE.put(4, R.drawable.ic_course_bg_5_collapse);
        COURSE_CELL_BG_COLLEAPSE_CACHE.put(5, R.drawable.ic_course_bg_6_collapse);
        COURSE_CELL_BG_COLLEAPSE_CACHE.put(6, R.drawable.ic_course_bg_7_collapse);
        COURSE_CELL_BG_COLLEAPSE_CACHE.put(7, R.drawable.ic_course_bg_8_collapse);
        COURSE_CELL_BG_COLLEAPSE_CACHE.put(8, R.drawable.ic_course_bg_9_collapse);
        COURSE_CELL_BG_COLLEAPSE_CACHE.put(9, R.drawable.ic_course_bg_10_collapse);
        COURSE_CELL_BG_COLLEAPSE_CACHE.put(10, R.drawable.ic_course_bg_11_collapse);
        COURSE_CELL_BG_COLLEAPSE_CACHE.put(11, R.drawable.ic_course_bg_12_collapse);
        COURSE_CELL_BG_COLLEAPSE_CACHE.put(12, R.drawable.ic_course_bg_13_collapse);
        COURSE_CELL_BG_COLLEAPSE_CACHE.put(13, R.drawable.ic_course_bg_14_collapse);
        COURSE_CELL_BG_COLLEAPSE_CACHE.put(14, R.drawable.ic_course_bg_15_collapse);
    }

    public static String getWeekdayName(int weekday) {
        return WEEKDAY_NAME_CACHE.get(weekday);
    }

    /**
     * The cast applies before the modulo, and only keys 0 to 14 exist, so the int id must be
     * non-negative. For example, id 37 gives 37 % 15 = 7, which selects ic_course_bg_8.
     */
    public static int getCourseCellNormalBgRes(long courseId) {
        return COURSE_CELL_BG_NORMAL_CACHE.get((int) courseId % 15);
    }

    public static int getCourseCellColleapseBgRes(long courseId) {
        return COURSE_CELL_BG_COLLEAPSE_CACHE.get((int) courseId % 15);
    }

    /**
     * Week n covers the interval after termStart + (n-1) weeks, up to and including termStart + n
     * weeks. For example, 8 days after the start, week 1's bound has passed but week 2's has not,
     * so the result is 2. Times before the start return 1. Times after the last week return
     * weeksNum. A weeksNum of 0 or less skips the loop and is returned as is.
     */
    public static int calculateCurrentWeek(final long termStartTime, int weeksNum) {

        long curSysTime = System.currentTimeMillis();
        if (curSysTime >= termStartTime) {
            int curWeek;

            for (curWeek = 1; curWeek <= weeksNum; curWeek++) {
                // Because curWeek is multiplied by a long constant, the sum is computed in long
                // and cannot overflow int.
                if (curSysTime <= termStartTime + curWeek * WEEK_MILLISECOND)
                    return curWeek;
            }
            // past the last week of the term
            return weeksNum;
        }
        return 1;
    }

    /**
     * The score is ±100 for whether the course is taught in the selected week, minus 10 per start
     * lesson, minus the sub-type. For example, a taught course starting at lesson 3 with sub-type
     * 2 scores 100 - 30 - 2 = 68. Taught and untaught courses differ by 200, so a taught course
     * scores higher unless the start-lesson and sub-type terms differ by 200 or more.
     */
    public static int calculateCoursePriorityValue(Course course, int selectedWeekNum) {
        int priorityVal = 0;
        if (course.isNeedLearnAtSelectedWeek(selectedWeekNum))
            priorityVal = 100;
        else
            priorityVal = -100;
        priorityVal += (course.getStartLesson() * (-10));
        priorityVal += course.getSubType() * (-1);
        return priorityVal;
    }

}
