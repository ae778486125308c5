/*
 * Model of one course's slot in the week. isNeedLearnAtSelectedWeek parses the weeks text into
 * ranges to decide whether a week has class. getCourseBgRes and getTextColor build on it, so
 * courses off in the selected week draw with the collapsed background and dark grey text. The
 * lesson checks compare inclusive start and end lessons.
 */
package cn.ixvaren.edu.ytvc.timetable.model;

import android.graphics.Color;

import cn.ixvaren.edu.ytvc.common.model.BaseModel;
import cn.ixvaren.edu.ytvc.timetable.model.util.TimeTableUtil;

import java.util.List;

/**
 * 一门课程在一周中某一天的安排
 */
public class Course extends BaseModel {
    private static final long serialVersionUID = 1L;

    private long id;
    private String name;
    private String roomName;
    private List<Teacher> teacherList;
    // 上课周次，如 "1-8,10,12-16"
    private String weeks;
    // 上课节次，如 "1-2"
    private String classNums;
    private String clazzNames;
    // 星期几，1 为周一 … 7 为周日
    private int weekday;
    private int startLesson;
    private int endLesson;
    private int subType;

    /**
     * 所选周是否在上课周次 weeks 之内
     */
    public boolean isNeedLearnAtSelectedWeek(int week) {
        // With no weeks text, the course is off in every week.
        if (weeks == null) {
            return false;
        }
        for (String range : weeks.split(",")) {
            // A part without a dash gives one bound, so first equals last: for "1-8,10,12-16",
            // week 10 matches only "10", week 14 matches "12-16", and week 9 matches none and
            // returns false.
            String[] bounds = range.trim().split("-");
            // Integer.parseInt throws NumberFormatException on an empty or non-numeric part.
            int first = Integer.parseInt(bounds[0].trim());
            int last = Integer.parseInt(bounds[bounds.length - 1].trim());
            if (week >= first && week <= last) {
                return true;
            }
        }
        return false;
    }

    public boolean isNeedlearnAtSelectedLesson(int lesson) {
        // Both bounds are inclusive: a course on lessons 3 to 4 matches 3 and 4 only.
        return lesson >= startLesson && lesson <= endLesson;
    }

    /**
     * 节次有重叠
     */
    public boolean hasSameLesson(Course other) {
        // Inclusive interval overlap, symmetric in both courses: 1-2 and 2-3 overlap, 1-2 and 3-4
        // do not.
        return startLesson <= other.endLesson && other.startLesson <= endLesson;
    }

    public int getCourseBgRes(int week) {
        // TimeTableUtil picks both backgrounds from the course id; the week only decides which of
        // the two is used.
        return isNeedLearnAtSelectedWeek(week) ? TimeTableUtil.getCourseCellNormalBgRes(id)
                : TimeTableUtil.getCourseCellColleapseBgRes(id);
    }

    /**
     * 本周上课的课程在深色背景上用白字，其余在浅色背景上用深灰字
     */
    public int getTextColor(int week) {
        return isNeedLearnAtSelectedWeek(week) ? Color.WHITE : Color.rgb(0x61, 0x61, 0x61);
    }

    public long getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getRoomName() {
        return roomName;
    }

    public List<Teacher> getTeacherList() {
        return teacherList;
    }

    public String getWeeks() {
        return weeks;
    }

    public String getClassNums() {
        return classNums;
    }

    public String getClazzNames() {
        return clazzNames;
    }

    public int getWeekday() {
        return weekday;
    }

    public int getStartLesson() {
        return startLesson;
    }

    public int getEndLesson() {
        return endLesson;
    }

    public int getSubType() {
        return subType;
    }
}
