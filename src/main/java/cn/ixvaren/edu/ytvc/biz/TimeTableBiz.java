/*
 * Timetable calls made directly under the server root, since the module name is empty. Calendar
 * data and a term's courses come from signed GETs, and a timed course search from a signed POST.
 */
package cn.ixvaren.edu.ytvc.biz;

import cn.ixvaren.edu.ytvc.timetable.model.Course;
import cn.ixvaren.edu.ytvc.timetable.model.SchoolCalendarResult;
import cn.ixvaren.exceptions.BizFailure;
import cn.ixvaren.exceptions.ZYException;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.reflect.TypeToken;

import java.util.List;

/**
 * 教务相关服务端调用
 */
public class TimeTableBiz extends EducationBiz {

    private static final String MODULE_NAME = "";


    public static SchoolCalendarResult getSchoolCalendarData(String studentCode,String staffCode) throws BizFailure, ZYException {
        JsonElement je = get(buildGetUrl(MODULE_NAME, "init-data","studentCode",studentCode,"staffCode",staffCode));
        Gson gson = new GsonBuilder().create();
        SchoolCalendarResult s = gson.fromJson(je, SchoolCalendarResult.class);
        // indexOf matches by equals. On a hit, the current calendar is replaced by the list's own
        // element so both refer to one instance; on a miss, the separately parsed object stays.
        int index = s.getSchoolCalendarlist().indexOf(s.getCurrentSchoolCalendar());
        if(index!=-1){
            s.setCurrentSchoolCalendar(s.getSchoolCalendarlist().get(index));
        }
        return s;
    }

    public static List<Course> getCourseList(String year,String term,String studentCode,String staffCode) throws BizFailure, ZYException {
        // Pairs with a null code are dropped; the signature orders the keys postBody, staffCode,
        // studentCode, term, year.
        JsonElement je = get(buildGetUrl(MODULE_NAME, "timetable","year",year,"term",term,"studentCode",studentCode,"staffCode",staffCode));
        Gson gson = new GsonBuilder().create();
        return gson.fromJson(je, new TypeToken<List<Course>>() {
        }.getType());
    }

    //课程搜索
    public static List<Course> searchCourse(String year, String term,int startClass,int endClass,int week,int weekday)throws BizFailure, ZYException {
        // The int values are sent as JSON strings, e.g. week 3 becomes "week":"3".
        JsonElement je = post(MODULE_NAME, "timetable/timing","year",year,"term",term,"startClass",startClass,"endClass",endClass,"week",week,"weekday",weekday);
        Gson gson = new GsonBuilder().create();
        return gson.fromJson(je, new TypeToken<List<Course>>() {
        }.getType());

    }
}
