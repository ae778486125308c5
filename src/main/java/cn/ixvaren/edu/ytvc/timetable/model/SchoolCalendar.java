/*
 * Calendar model for one term; getYearTerm builds its display label, and identity rests on year
 * and term alone.
 */
package cn.ixvaren.edu.ytvc.timetable.model;

import cn.ixvaren.edu.ytvc.common.model.BaseModel;

/**
 * 校历：学年、学期、周数和开学日期（毫秒）。学年和学期相同即为同一校历
 */
public class SchoolCalendar extends BaseModel {
    private static final long serialVersionUID = 1L;

    private String year;
    private String term;
    private int weeks;
    private long classStartDateValue;

    public String getYear() {
        return year;
    }

    public String getTerm() {
        return term;
    }

    public String getYearTerm() {
        return year + "学年 第" + term + "学期";
    }

    public int getWeeks() {
        return weeks;
    }

    public long getClassStartDateValue() {
        return classStartDateValue;
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof SchoolCalendar)) {
            return false;
        }
        SchoolCalendar other = (SchoolCalendar) o;
        // String.valueOf turns a null field into "null", so two calendars with null years still
        // match; weeks and start date never affect equality.
        return String.valueOf(year).equals(String.valueOf(other.year))
                && String.valueOf(term).equals(String.valueOf(other.term));
    }

    @Override
    public int hashCode() {
        // Hashes the same two fields as equals, so equal calendars hash alike; concatenation also
        // renders null as "null".
        return (year + "/" + term).hashCode();
    }
}
