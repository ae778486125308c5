/*
 * Immutable pairing of a week number with its grid of marks. The array is stored and returned as
 * given, so changes made through either reference are shared.
 */
package cn.ixvaren.edu.ytvc.timetable.model;

/**
 * 周选择条中的一周：周次和 7 x 6 的上课标记
 */
public class WeekCell {

    private int weekNumber;
    private int[][] weekdatas;

    public WeekCell(int weekNumber, int[][] weekdatas) {
        this.weekNumber = weekNumber;
        this.weekdatas = weekdatas;
    }

    public int getWeekNumber() {
        return weekNumber;
    }

    public int[][] getWeekdatas() {
        return weekdatas;
    }
}
