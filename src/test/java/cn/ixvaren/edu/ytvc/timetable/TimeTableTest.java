/*
 * Runs TimeTableActivity against the test server for a student and a staff user, checking the
 * header texts, the lesson column, where course cells sit, the week strip, the detail pager and
 * the slide animations. Cells are children of rl_course whose left margin is a whole multiple of
 * their width, which cellOn uses to find the cell for a weekday. CURRENT_WEEK is computed with
 * TimeTableUtil from a fixed term start, so assertions on the week label hold on whatever day the
 * tests run. TimeTableBiz.searchCourse is also queried directly for a slot and week.
 */
package cn.ixvaren.edu.ytvc.timetable;

import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.lang.reflect.Field;
import java.time.Duration;
import java.time.LocalDate;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import cn.ixvaren.edu.ytvc.R;
import cn.ixvaren.edu.ytvc.TestSupport;
import cn.ixvaren.edu.ytvc.biz.TimeTableBiz;
import cn.ixvaren.edu.ytvc.timetable.model.Course;
import cn.ixvaren.edu.ytvc.timetable.model.WeekCell;
import cn.ixvaren.edu.ytvc.timetable.model.activity.TimeTableActivity;
import cn.ixvaren.edu.ytvc.timetable.model.util.TimeTableUtil;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The timetable screen against the server replacement's calendars and courses. */
public class TimeTableTest extends TestSupport {

    /**
     * Today's week number counted from a term starting 2026-09-07 at local midnight; the 20
     * matches the 20 entries the week strip shows, and the screen's own label is expected to give
     * the same value.
     */
    private static final int CURRENT_WEEK = TimeTableUtil.calculateCurrentWeek(
            LocalDate.parse("2026-09-07").atStartOfDay(ZoneId.systemDefault()).toInstant().toEpochMilli(), 20);

    private static TimeTableActivity open(String user) throws Exception {
        signIn(user);
        TimeTableActivity activity = Robolectric.buildActivity(TimeTableActivity.class).setup().get();
        TextView week = (TextView) activity.findViewById(R.id.tv_course_week);
        // A load ends either by filling the week label or by closing the screen on a refused or
        // unauthorized answer; waiting on both lets the refusal test reuse this helper.
        idleUntil(() -> activity.isFinishing() || week.getText().length() > 0);
        return activity;
    }

    private static ViewGroup cells(TimeTableActivity activity) {
        return (ViewGroup) activity.findViewById(R.id.rl_course);
    }

    /** The cell in the given day column (0 = Monday). */
    private static View cellOn(TimeTableActivity activity, int day) {
        ViewGroup cells = cells(activity);
        for (int i = 0; i < cells.getChildCount(); i++) {
            View cell = cells.getChildAt(i);
            int left = ((RelativeLayout.LayoutParams) cell.getLayoutParams()).leftMargin;
            // Dividing the left margin by the cell width gives the column index, so 0 is Monday
            // and 4 Friday; this holds only while each cell is exactly one column wide.
            if (left / cell.getLayoutParams().width == day) {
                return cell;
            }
        }
        throw new AssertionError("no cell on day " + day);
    }

    private static int bgRes(View cell) {
        // Resolves the cell's background drawable back to the resource id it was created from, so
        // the normal and collapse colours can be compared by id.
        return shadowOf(cell.findViewById(R.id.tv_cell).getBackground()).getCreatedFromResId();
    }

    private static void pickWeek(TimeTableActivity activity, int week) {
        RecyclerView weeks = (RecyclerView) activity.findViewById(R.id.rv_weeks);
        // Weeks are 1-based while adapter positions start at 0. The strip is scrolled, measured
        // and laid out by hand in a wide box so a view holder exists for that position before it
        // is clicked; otherwise findViewHolderForAdapterPosition can return null.
        weeks.scrollToPosition(week - 1);
        weeks.measure(0, 0);
        weeks.layout(0, 0, 2000, 200);
        weeks.findViewHolderForAdapterPosition(week - 1).itemView.performClick();
    }

    @Test
    public void studentSeesTheCurrentWeekLaidOut() throws Exception {
        TimeTableActivity activity = open(STUDENT);
        assertEquals("2026-2027学年 第1学期", text(activity.getWindow().getDecorView(), R.id.tv_course_year_term));
        assertEquals("第" + CURRENT_WEEK + "周", text(activity.getWindow().getDecorView(), R.id.tv_course_week));
        assertEquals(12, ((LinearLayout) activity.findViewById(R.id.ll_lesson)).getChildCount());
        LinearLayout dates = (LinearLayout) activity.findViewById(R.id.ll_timetable_date_indicator_container);
        assertEquals("周三", text(dates.getChildAt(3), R.id.tv_label));
        // Monday, Wednesday (two overlapping courses in one cell) and the Friday evening course.
        assertEquals(3, cells(activity).getChildCount());
        View wednesday = cellOn(activity, 2);
        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) wednesday.getLayoutParams();
        // Lessons 3-4: two rows tall, two rows down.
        assertEquals(lp.height, lp.topMargin);
        assertTrue(text(cellOn(activity, 4), R.id.tv_cell).startsWith("程序设计晚课"));
    }

    @Test
    public void weekStripSwitchesWeeksAndMarksEveningLessons() throws Exception {
        TimeTableActivity activity = open(STUDENT);
        RecyclerView weeks = (RecyclerView) activity.findViewById(R.id.rv_weeks);
        assertEquals(20, weeks.getAdapter().getItemCount());
        // weekcells is private, so reflection reads it, and the first week's grid is checked
        // directly instead of through a view.
        Field field = TimeTableActivity.class.getDeclaredField("weekcells");
        field.setAccessible(true);
        @SuppressWarnings("unchecked")
        List<WeekCell> weekCells = (List<WeekCell>) field.get(activity);
        assertEquals(1, weekCells.get(0).getWeekdatas()[4][5]);

        pickWeek(activity, 17);
        assertEquals("第17周", text(activity.getWindow().getDecorView(), R.id.tv_course_week));
        // While a week other than the current one is shown, the year-term header swaps to the
        // back-to-current-week text.
        assertEquals(activity.getString(R.string.course_back_current_week), text(activity.getWindow().getDecorView(), R.id.tv_course_year_term));
        // Monday's course runs weeks 1-16, so in week 17 it shows in its collapse colour.
        assertEquals(R.drawable.ic_course_bg_2_collapse, bgRes(cellOn(activity, 0)));
        pickWeek(activity, 1);
        assertEquals(R.drawable.ic_course_bg_2, bgRes(cellOn(activity, 0)));
    }

    @Test
    public void headerCentreSlidesTheStripAndClosingReturnsToTheCurrentWeek() throws Exception {
        TimeTableActivity activity = open(STUDENT);
        View container = activity.findViewById(R.id.ll_course_cell_container);
        activity.findViewById(R.id.ll_course_cell_header_center).performClick();
        // The strip opens with an animation; idling the main looper for 600 ms lets it finish, so
        // translationY holds its end value.
        shadowOf(activity.getMainLooper()).idleFor(Duration.ofMillis(600));
        assertTrue(container.getTranslationY() > 0);
        // Picks a week different from the current one, so closing the strip has a change to undo.
        pickWeek(activity, CURRENT_WEEK == 1 ? 2 : 1);
        activity.findViewById(R.id.ll_course_cell_header_center).performClick();
        shadowOf(activity.getMainLooper()).idleFor(Duration.ofMillis(600));
        assertEquals(0f, container.getTranslationY(), 0f);
        assertEquals("第" + CURRENT_WEEK + "周", text(activity.getWindow().getDecorView(), R.id.tv_course_week));
    }

    @Test
    public void tappingACellShowsOnePagePerCourseAndOutsideClosesIt() throws Exception {
        TimeTableActivity activity = open(STUDENT);
        cellOn(activity, 2).performClick();
        ViewPager pager = (ViewPager) activity.findViewById(R.id.vp_course_cell_detail);
        assertEquals(2, pager.getAdapter().getCount());
        // instantiateItem builds the second page directly; which of the two overlapping Wednesday
        // courses lands there is not fixed, so either teacher is accepted.
        View page = (View) pager.getAdapter().instantiateItem(pager, 1);
        String teachers = text(page, R.id.tv_teacher_name);
        assertTrue(teachers, teachers.contains("赵老师") || teachers.contains("孙老师"));
        // The regex keeps only the trailing lesson range before 节, so the week text in front of it
        // is ignored.
        assertEquals("3-4", text(page, R.id.tv_course_cell_weeks_classNums).replaceAll(".* (\\d+-\\d+)节$", "$1"));
        // The container three levels above the pager is the detail panel whose visibility the
        // outside tap toggles.
        View detail = (View) pager.getParent().getParent().getParent();
        assertEquals(View.VISIBLE, detail.getVisibility());
        activity.findViewById(R.id.view_course_cell_gone1).performClick();
        shadowOf(activity.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertEquals(View.GONE, detail.getVisibility());
    }

    @Test
    public void staffGetsTheStaffTimetable() throws Exception {
        TimeTableActivity activity = open(STAFF);
        // The staff user gets a different timetable: two cells, with 高等数学 on Monday.
        assertEquals(2, cells(activity).getChildCount());
        assertTrue(text(cellOn(activity, 0), R.id.tv_cell).startsWith("高等数学"));
    }

    @Test
    public void aRefusedOrUnauthorizedLoadClosesTheScreen() throws Exception {
        // The first sign-in uses an unknown user code and the second a stale token; both loads end
        // by finishing the activity.
        assertTrue(open("{\"token\":\"token-student-1\",\"code\":\"nobody\",\"student\":true}").isFinishing());
        assertTrue(open("{\"token\":\"stale\",\"code\":\"20260101\",\"student\":true}").isFinishing());
    }

    private static List<String> search(int startClass, int endClass, int week) throws Exception {
        List<String> names = new ArrayList<>();
        // Asks the server for year 2026-2027, term 1, the given lesson range and week, keeping
        // only course names in the order returned.
        for (Course course : TimeTableBiz.searchCourse("2026-2027", "1", startClass, endClass, week, 3)) {
            names.add(course.getName());
        }
        return names;
    }

    @Test
    public void searchAnswersTheCoursesOfThatSlotAndWeek() throws Exception {
        signIn(STUDENT);
        assertEquals(Arrays.asList("大学英语", "体育"), search(3, 4, 2));
        // 大学英语 runs weeks 1-8 and 10-18.
        assertEquals(Collections.singletonList("体育"), search(3, 4, 9));
        // Lessons 5-6 in week 2 hold no course, so the answer is empty.
        assertTrue(search(5, 6, 2).isEmpty());
    }
}
