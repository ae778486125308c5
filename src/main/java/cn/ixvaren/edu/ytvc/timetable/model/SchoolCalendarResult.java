/*
 * Holds the list of term calendars and which one is current; the current one can be replaced
 * through its setter, while the list is only read.
 */
package cn.ixvaren.edu.ytvc.timetable.model;

import cn.ixvaren.edu.ytvc.common.model.BaseModel;

import java.util.List;

public class SchoolCalendarResult extends BaseModel {
    private static final long serialVersionUID = 1L;

    private List<SchoolCalendar> schoolCalendarlist;
    private SchoolCalendar currentSchoolCalendar;

    public List<SchoolCalendar> getSchoolCalendarlist() {
        return schoolCalendarlist;
    }

    public SchoolCalendar getCurrentSchoolCalendar() {
        return currentSchoolCalendar;
    }

    /**
     * The only mutator, so switching the current term leaves the list as it was.
     */
    public void setCurrentSchoolCalendar(SchoolCalendar currentSchoolCalendar) {
        this.currentSchoolCalendar = currentSchoolCalendar;
    }
}
