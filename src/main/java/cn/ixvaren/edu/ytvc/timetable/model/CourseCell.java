/*
 * Groups courses whose lessons overlap into one timetable cell. Every getter except getCourseList
 * reads the first course added, so the first addCourse call fixes the cell's span, label and
 * colors. On an empty cell those getters throw IndexOutOfBoundsException.
 */
package cn.ixvaren.edu.ytvc.timetable.model;

import java.util.ArrayList;
import java.util.List;

/**
 * 课表中的一个格子：节次重叠的一组课程，位置、名称和颜色取自第一门课程
 */
public class CourseCell {

    private List<Course> courseList = new ArrayList<Course>();

    public void addCourse(Course course) {
        courseList.add(course);
    }

    public List<Course> getCourseList() {
        return courseList;
    }

    public int getStrtLesson() {
        return courseList.get(0).getStartLesson();
    }

    public int getEndLesson() {
        return courseList.get(0).getEndLesson();
    }

    public String getCellName() {
        Course first = courseList.get(0);
        // Without a room the label is just the name; otherwise it reads name@room.
        return first.getRoomName() == null ? first.getName() : first.getName() + "@" + first.getRoomName();
    }

    public int getCellBgRes(int week) {
        return courseList.get(0).getCourseBgRes(week);
    }

    public int getTextColor(int week) {
        return courseList.get(0).getTextColor(week);
    }
}
