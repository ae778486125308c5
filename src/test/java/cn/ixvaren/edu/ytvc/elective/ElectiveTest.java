/*
 * Drives the elective screens under Robolectric against the test server: the term home list of
 * notices and outlines, a notice detail, and the course list where a row's action button adds or
 * drops a class. Helpers open an activity and idle until its list has an adapter, follow a home
 * row to the activity it starts, build a row view straight from the adapter, and look up a class's
 * choice through ElectiveBiz to confirm what the server recorded. Every test signs in as STUDENT
 * first.
 */
package cn.ixvaren.edu.ytvc.elective;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import cn.ixvaren.edu.ytvc.R;
import cn.ixvaren.edu.ytvc.TestSupport;
import cn.ixvaren.edu.ytvc.biz.ElectiveBiz;
import cn.ixvaren.edu.ytvc.common.Constants;
import cn.ixvaren.edu.ytvc.elective.activity.ChooseCourseNoticeActivity;
import cn.ixvaren.edu.ytvc.elective.activity.ChooseCourseTermActivity;
import cn.ixvaren.edu.ytvc.elective.activity.ElectiveCourseActivity;
import cn.ixvaren.edu.ytvc.elective.model.ElectiveCourse;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The elective home, a notice, and choosing and dropping classes against the server replacement. */
public class ElectiveTest extends TestSupport {

    /**
     * Waits until the activity's lv_elective list has an adapter, which it gets once its data
     * loads; a screen without that list returns as soon as it is set up.
     */
    private static <T extends Activity> T open(Class<T> type, Intent intent) throws Exception {
        T activity = Robolectric.buildActivity(type, intent).setup().get();
        ListView list = (ListView) activity.findViewById(R.id.lv_elective);
        idleUntil(() -> list == null || list.getAdapter() != null);
        return activity;
    }

    /** Taps a row of the home list and returns the screen it opens. */
    private static <T extends Activity> T openFromHome(Class<T> type, int position) throws Exception {
        ChooseCourseTermActivity home = open(ChooseCourseTermActivity.class, null);
        ListView list = (ListView) home.findViewById(R.id.lv_elective);
        // The position is also passed as the row id; the started intent is then read from the home
        // activity's shadow and used to build the target screen.
        list.performItemClick(null, position, position);
        return open(type, shadowOf(home).getNextStartedActivity());
    }

    /**
     * Builds a fresh row view from the adapter instead of reading a laid-out child, so its text
     * follows the adapter's current data even though the list is never measured.
     */
    private static View row(Activity activity, int position) {
        ListView list = (ListView) activity.findViewById(R.id.lv_elective);
        return list.getAdapter().getView(position, null, list);
    }

    /**
     * Fetches the category's class list for term P20261 from the server and returns the matching
     * class's elective id, which the tests expect to be null while the class is not chosen; an
     * unknown class id fails the test.
     */
    private static String choiceOf(String classId, String category) throws Exception {
        for (Object course : ElectiveBiz.getCourseList(category, "P20261")) {
            if (((ElectiveCourse) course).getId().equals(classId)) {
                return ((ElectiveCourse) course).getElectiveId();
            }
        }
        throw new AssertionError(classId);
    }

    @Test
    public void homeListsTheNoticesThenTheOutlines() throws Exception {
        signIn(STUDENT);
        ChooseCourseTermActivity home = open(ChooseCourseTermActivity.class, null);
        // Four rows: the notices come first and the outlines after, so row 1 is a notice title and
        // row 3 an outline label.
        assertEquals(4, ((ListView) home.findViewById(R.id.lv_elective)).getAdapter().getCount());
        assertTrue(((TextView) row(home, 1)).getText().toString().endsWith("体育选项课补选说明"));
        assertEquals("2026-2027学年第1学期 体育选项课", ((TextView) row(home, 3)).getText().toString());
    }

    @Test
    public void aNoticeOpensWithItsContent() throws Exception {
        signIn(STUDENT);
        ChooseCourseNoticeActivity notice = openFromHome(ChooseCourseNoticeActivity.class, 0);
        // Row 0 is a notice whose id the home passes in the intent extra; its content arrives
        // later, hence the wait on the content view.
        assertEquals(1, notice.getIntent().getLongExtra(Constants.IntentExtraKey.CHOOSE_COURSE_NOTICE_ID, 0));
        idleUntil(() -> text(notice.getWindow().getDecorView(), R.id.tv_notice_content).length() > 0);
        assertTrue(text(notice.getWindow().getDecorView(), R.id.tv_notice_content).startsWith("选课时间"));
    }

    @Test
    public void addingMarksAClassChosenAndDroppingFreesIt() throws Exception {
        signIn(STUDENT);
        ElectiveCourseActivity courses = openFromHome(ElectiveCourseActivity.class, 2);
        assertEquals(2, ((ListView) courses.findViewById(R.id.lv_elective)).getAdapter().getCount());
        // The first class starts unchosen, so this click adds it; the label switches to the delete
        // text only once the server accepts.
        row(courses, 0).findViewById(R.id.btn_course_action).performClick();
        idleUntil(() -> text(row(courses, 0), R.id.btn_course_action).equals(courses.getString(R.string.elective_delete)));
        assertNotNull(choiceOf("101", "PUB"));

        row(courses, 0).findViewById(R.id.btn_course_action).performClick();
        idleUntil(() -> text(row(courses, 0), R.id.btn_course_action).equals(courses.getString(R.string.elective_add)));
        assertNull(choiceOf("101", "PUB"));
    }

    @Test
    public void aRefusedAddShowsTheServersMessageAndKeepsTheRow() throws Exception {
        signIn(STUDENT);
        ElectiveCourseActivity courses = openFromHome(ElectiveCourseActivity.class, 2);
        row(courses, 1).findViewById(R.id.btn_course_action).performClick();
        // The server refuses class 102 as full, so its message is shown as a toast and the row
        // keeps its add label.
        idleUntil(() -> "该教学班已满".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(courses.getString(R.string.elective_add), text(row(courses, 1), R.id.btn_course_action));
        assertNull(choiceOf("102", "PUB"));
    }

    @Test
    public void headerLeftClosesEachScreen() throws Exception {
        signIn(STUDENT);
        Activity[] screens = {open(ChooseCourseTermActivity.class, null),
                openFromHome(ElectiveCourseActivity.class, 3), openFromHome(ChooseCourseNoticeActivity.class, 1)};
        for (Activity screen : screens) {
            screen.findViewById(R.id.header_left).performClick();
            assertTrue(screen.isFinishing());
        }
    }
}
