/*
 * Shows a week-by-week timetable grid for the signed-in user. A background task loads the current
 * school calendar and course list, and sorts courses into seven weekday lists. After the load, the
 * activity works out the current week, builds occupancy flags for the horizontal week strip, and
 * calls switchWeek, which redraws the header, the date row and the course cells for the chosen
 * week. Each day's courses are grouped into cells and placed by margins inside a RelativeLayout,
 * sized by cellWidth and cellHeight. The calendar sits in a static field, so every instance shares
 * it.
 */
package cn.ixvaren.edu.ytvc.timetable.model.activity;

import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.ixvaren.android.utils.DensityUtil;
import cn.ixvaren.edu.ytvc.App;
import cn.ixvaren.edu.ytvc.R;
import cn.ixvaren.edu.ytvc.biz.TimeTableBiz;
import cn.ixvaren.edu.ytvc.common.activity.BaseActivity;
import cn.ixvaren.edu.ytvc.event.OnTokenExpiredEvent;
import cn.ixvaren.edu.ytvc.model.User;
import cn.ixvaren.edu.ytvc.task.BizDataAsyncTask;
import cn.ixvaren.edu.ytvc.timetable.model.Course;
import cn.ixvaren.edu.ytvc.timetable.model.CourseCell;
import cn.ixvaren.edu.ytvc.timetable.model.SchoolCalendar;
import cn.ixvaren.edu.ytvc.timetable.model.SchoolCalendarResult;
import cn.ixvaren.edu.ytvc.timetable.model.WeekCell;
import cn.ixvaren.edu.ytvc.timetable.model.util.TimeTableUtil;
import cn.ixvaren.edu.ytvc.timetable.model.view.WeekAdapter;
import cn.ixvaren.edu.ytvc.timetable.model.widget.CourseCellDetailView;
import cn.ixvaren.exceptions.BizFailure;
import cn.ixvaren.exceptions.ZYException;
import cn.ixvaren.java.utils.DatetimeUtil;

import de.greenrobot.event.Subscribe;
import de.greenrobot.event.ThreadMode;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

@SuppressLint("SimpleDateFormat")
public class TimeTableActivity extends BaseActivity {

	/**
	 * Static, so it is shared across instances. It is assigned inside doExecute before
	 * onExecuteSucceeded and onPostExecute read it.
	 */
	private static SchoolCalendar currentSchoolCalendar;// 当前校历

	/**
	 * Lesson rows run from 1 to this value. buildWeekData steps through them in pairs into a fixed
	 * array of 6 slots (12 / 2), so changing this value means resizing that array too.
	 */
	public static final int MAX_LESSON_NUM = 12;// 最大节数
	/**
	 * Reused by updateDateIndicatorView, which resets it with setTimeInMillis before every read.
	 */
	private Calendar calendar = Calendar.getInstance();
	private List<WeekCell> weekcells = new ArrayList<WeekCell>(); // 周数据
	private RecyclerView rvWeeks;

	private WeekAdapter weeksAdapter;

	/**
	 * Today's week number, computed once when loading succeeds. currentSelectedWeekNum below is
	 * the 1-based week on screen, and it drives the comparator, the cell colours and the date row.
	 */
	private int currentWeekNum;
	private int currentSelectedWeekNum;// 当前选中的周

	private CourseCellDetailView cellDetailView;

	/**
	 * True while the week strip is slid open. onClick flips it after picking an animation
	 * direction.
	 */
	private boolean isllContainerVisizble = false;
	private LinearLayout llCourseCellContainer;
	private ImageView ivCourseCellArrow;

	private TextView tvCourseWeek;
	private TextView tvCourseYearTerm;

	// 左侧课程节数指示器
	private LinearLayout llLessonIndicatorContainer;
	// 课程表中上方日期指示器
	private LinearLayout llDateIndicatorContainer;

	private RelativeLayout rlCourseCellContainer;
	/**
	 * Set once in onCreate. The lesson indicator, the course cell layout params and the margins
	 * all use these sizes.
	 */
	private int cellWidth;
	private int cellHeight;
	/**
	 * The outer index is the weekday minus 1 (0..6), as built in doExecute. allCourseCellList
	 * follows the same index, one list of merged cells per day.
	 */
	private List<List<Course>> allCourseList = new ArrayList<List<Course>>();
	private List<List<CourseCell>> allCourseCellList = new ArrayList<List<CourseCell>>();

	/**
	 * Subtracts the lhs priority from the rhs priority, so sorting puts the highest-priority
	 * course first. The result depends on currentSelectedWeekNum, so sorting must happen after
	 * that field is set for the week being drawn.
	 */
	private Comparator<Course> courseComparator = new Comparator<Course>() {

		@Override
		public int compare(Course lhs, Course rhs) {
			return TimeTableUtil
					.calculateCoursePriorityValue(rhs,
							currentSelectedWeekNum)
					- TimeTableUtil.calculateCoursePriorityValue(lhs,
							currentSelectedWeekNum);
		}
	};

	private View.OnClickListener onClickCourseCellLis = new View.OnClickListener() {
		@Override
		public void onClick(View v) {

			// The tag is the CourseCell attached to this view in initOrUpdateCourseView.
			CourseCell cell = (CourseCell) v.getTag();

			cellDetailView.showCellDetailView(cell, currentSelectedWeekNum);

		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_timetable);

		// The screen width minus the left label column, split into 7 day columns with integer
		// division. For example, (1080 - 60) / 7 = 145 px wide, and 145 * 1.2 gives 174 px tall.
		cellWidth = (App.getScreenWidth() - getResources().getDimensionPixelSize(
				R.dimen.timetable_left_label_width)) / 7;
		// cellHeight must be set before initOrUpdateLessonIndicatorView runs, because it uses this
		// value as each row's height.
		cellHeight = (int) (cellWidth * 1.2f);

		// initViews when activity onCreate
		initView();

		// init or update LessonIndicator view
		initOrUpdateLessonIndicatorView();

		// Runs in the background. The week strip and the grid are filled only when the load
		// succeeds.
		loadTimeTableData();

	}

	private void initView() {

		// Passing this routes these clicks to the onClick override below.
		findViewById(R.id.tv_course_cell_header_left).setOnClickListener(this);
		findViewById(R.id.ll_course_cell_header_center).setOnClickListener(this);
		ivCourseCellArrow = (ImageView) findViewById(R.id.iv_course_cell_arrow);
		findViewById(R.id.re_course_cell_header).setOnClickListener(null);// makes the header consume clicks
		tvCourseWeek = (TextView) findViewById(R.id.tv_course_week);
		tvCourseYearTerm = (TextView) findViewById(R.id.tv_course_year_term);

		// The detail overlay is added full size over the contents of fl_continer. onClick hides it
		// with setGone.
		cellDetailView = new CourseCellDetailView(this);
		FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
				FrameLayout.LayoutParams.MATCH_PARENT);
		FrameLayout fl = (FrameLayout) findViewById(R.id.fl_continer);
		fl.addView(cellDetailView, lp);

		llLessonIndicatorContainer = (LinearLayout) findViewById(R.id.ll_lesson);
		llDateIndicatorContainer = (LinearLayout) findViewById(R.id.ll_timetable_date_indicator_container);
		rlCourseCellContainer = (RelativeLayout) findViewById(R.id.rl_course);

		rvWeeks = (RecyclerView) findViewById(R.id.rv_weeks);

		LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
		linearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
		rvWeeks.setLayoutManager(linearLayoutManager);
		llCourseCellContainer = (LinearLayout) findViewById(R.id.ll_course_cell_container);

	}

	// 更新课表视图
	private void initOrUpdateCourseView() {

		// Dp values are converted to px so that cell padding looks the same at any screen density.
		final int paddingTopAndBottom = DensityUtil.dip2px(this, 4);
		final int paddingLeftAndRight = DensityUtil.dip2px(this, 3);

		initOrUpdateCourseCellData();

		// Clears the previous week's cells first. Without this, cells from each switch would pile
		// up on top of each other.
		rlCourseCellContainer.removeAllViews();

		// i is the day column (0..6), which sets the left margin below.
		for (int i = 0; i < allCourseCellList.size(); i++) {
			List<CourseCell> cellList = allCourseCellList.get(i);
			for (int j = 0; j < cellList.size(); j++) {
				CourseCell cell = cellList.get(j);
				View item = View.inflate(this, R.layout.item_timetable_course_cell, null);
				item.setTag(cell);
				TextView tvCell = (TextView) item.findViewById(R.id.tv_cell);
				tvCell.setText(cell.getCellName());

				item.setOnClickListener(onClickCourseCellLis);

				tvCell.setBackgroundResource(cell.getCellBgRes(currentSelectedWeekNum));
				tvCell.setTextColor(cell.getTextColor(currentSelectedWeekNum));
				tvCell.setPadding(paddingLeftAndRight, paddingTopAndBottom, paddingLeftAndRight,
						paddingTopAndBottom);

				// The cell's height spans from start lesson to end lesson, both included. For
				// lessons 3 to 4, that is 2 * cellHeight, with a top margin of (3 - 1) *
				// cellHeight and a left margin of cellWidth * i.
				RelativeLayout.LayoutParams rlp = new RelativeLayout.LayoutParams(cellWidth,
						(cell.getEndLesson() - cell.getStrtLesson() + 1) * cellHeight);
				rlp.setMargins(cellWidth * i, (cell.getStrtLesson() - 1) * cellHeight, 0, 0);
				rlCourseCellContainer.addView(item, rlp);

			}

		}

	}

	/**
	 * Rebuilds one WeekCell per week, from 1 to getWeeks(), using allCourseList. That list must be
	 * loaded first. The adapter is created only on the first call. Later calls keep it and only
	 * notify it.
	 */
	private void initOrUpdateWeekCellData() {
		weekcells.clear();
		for (int i = 1; i <= currentSchoolCalendar.getWeeks(); i++) {
			weekcells.add(new WeekCell(i, buildWeekData(i)));
		}

		if (weeksAdapter == null) {
			weeksAdapter = new WeekAdapter(this, weekcells, currentWeekNum, currentWeekNum);
			rvWeeks.setAdapter(weeksAdapter);
			weeksAdapter.setOnItemClickListener(new WeekAdapter.OnItemClickListener() {

				@Override
				public void itemClickLstener(View view, int position) {
					// position is 0-based, but week numbers start at 1.
					weeksAdapter.setSelectedWeek(position + 1);
					weeksAdapter.notifyDataSetChanged();
					switchWeek(position + 1);

				}
			});
		} else {
			weeksAdapter.notifyDataSetChanged();

		}

	}

	/**
	 * Builds a 7 x 6 flag grid for one week: j steps 0, 2, ..., 10 and slot j/2 covers lessons j+1
	 * and j+2. For example, j = 4 checks lessons 5 and 6 and sets slot 2.
	 */
	private int[][] buildWeekData(int week) {
		int[][] data = new int[7][6];
		for (int i = 0; i < data.length; i++) {
			for (int j = 0; j < MAX_LESSON_NUM; j += 2) {
				// Assumes allCourseList holds all 7 day lists, as doExecute builds them.
				List<Course> listOneDay = allCourseList.get(i);
				for (Course course : listOneDay) {
					if (course.isNeedLearnAtSelectedWeek(week)
							&& (course.isNeedlearnAtSelectedLesson(j + 1) || course
									.isNeedlearnAtSelectedLesson(j + 2))) {
						// One matching course is enough to mark the slot, so the search stops
						// here.
						data[i][j / 2] = 1;
						break;
					}
				}
			}
		}
		return data;
	}

	private void switchWeek(int currentSelectedWeekNum) {
		// The field is set first so that the header, the date row, the comparator and the cell
		// colours all read the new week.
		this.currentSelectedWeekNum = currentSelectedWeekNum;
		setHeaderText(currentSelectedWeekNum);
		updateDateIndicatorView();
		initOrUpdateCourseView();
	}

	private void setHeaderText(int currentSelectedWeekNum) {

		// For the current week, the normal year and term text is shown. For any other week, both
		// views are marked selected and the term text is replaced with the
		// course_back_current_week string.
		if (currentWeekNum == currentSelectedWeekNum) {
			tvCourseWeek.setSelected(false);
			tvCourseYearTerm.setSelected(false);
			tvCourseYearTerm.setText(currentSchoolCalendar.getYearTerm());
			tvCourseWeek.setText(getString(R.string.course_week, currentSelectedWeekNum));
		} else {
			tvCourseWeek.setSelected(true);
			tvCourseYearTerm.setSelected(true);
			tvCourseYearTerm.setText(getString(R.string.course_back_current_week));
			tvCourseWeek.setText(getString(R.string.course_week, currentSelectedWeekNum));
		}

	}

	/**
	 * One row per lesson, each cellHeight tall, so the rows line up with the course cells placed
	 * at (lesson - 1) * cellHeight.
	 */
	private void initOrUpdateLessonIndicatorView() {

		llLessonIndicatorContainer.removeAllViews();
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, cellHeight);
		for (int i = 1; i <= MAX_LESSON_NUM; i++) {
			TextView tv = new TextView(this);
			tv.setGravity(Gravity.CENTER);
			tv.setText(i + "");
			llLessonIndicatorContainer.addView(tv, lp);
		}
	}

	private void updateDateIndicatorView() {

		// Adds whole weeks to the class start date. For example, week 3 starts at classStart + 2 *
		// WEEK_MILLISECOND.
		long weekStartTime = currentSchoolCalendar.getClassStartDateValue() + (currentSelectedWeekNum - 1) * TimeTableUtil.WEEK_MILLISECOND;
		calendar.setTimeInMillis(weekStartTime);
		// Calendar.MONTH is zero-based, hence the + 1. Child 0 of the container is the month
		// label, and children 1..7 are the days.
		int month = calendar.get(Calendar.MONTH) + 1;
		TextView tvMonth = (TextView) llDateIndicatorContainer.getChildAt(0);
		tvMonth.setText(new StringBuilder().append(month).append("\n月").toString());

		for (int i = 1; i <= 7; i++) {
			View item = llDateIndicatorContainer.getChildAt(i);

			TextView tvLabel = (TextView) item.findViewById(R.id.tv_label);
			TextView tvValue = (TextView) item.findViewById(R.id.tv_value);

			tvLabel.setText(TimeTableUtil.getWeekdayName(i));
			// Day i is (i - 1) days after the week start. The item is highlighted when that time
			// falls on today.
			long time = weekStartTime + (i - 1) * TimeTableUtil.DAY_MILLISECOND;
			item.setSelected(DatetimeUtil.isToday(time));
			calendar.setTimeInMillis(time);
			int day = calendar.get(Calendar.DAY_OF_MONTH);
			tvValue.setText(new StringBuilder().append(day).append("日").toString());

		}

	}

	/**
	 * Rebuilt on every week switch, because the grouping order depends on the selected week
	 * through courseComparator.
	 */
	private void initOrUpdateCourseCellData() {
		allCourseCellList.clear();
		for (List<Course> courseList : allCourseList) {
			allCourseCellList.add(genOneDayCourseCellData(courseList));
		}
	}

	/**
	 * Groups a day's courses into cells. The highest-priority remaining course starts a cell, and
	 * every other remaining course for which hasSameLesson returns true joins it. Each course is
	 * compared only against the cell's first course, not against courses added after it.
	 */
	private List<CourseCell> genOneDayCourseCellData(List<Course> oneDayCourseList) {
		List<CourseCell> cellList = new ArrayList<CourseCell>();
		// Works on a copy, so sorting and removal leave allCourseList unchanged.
		List<Course> courseListTemp = new ArrayList<Course>();
		courseListTemp.addAll(oneDayCourseList);

		Collections.sort(courseListTemp, courseComparator);

		while (courseListTemp.size() > 0) {
			CourseCell cell = new CourseCell();
			Course cellFirstCourse = courseListTemp.get(0);
			cell.addCourse(cellFirstCourse);
			// The first course is removed before the scan so it is never compared with itself.
			courseListTemp.remove(0);
			Iterator<Course> iterator = courseListTemp.iterator();
			while (iterator.hasNext()) {
				Course course = iterator.next();
				if (cellFirstCourse.hasSameLesson(course)) {
					cell.addCourse(course);
					iterator.remove();
				}
			}

			cellList.add(cell);
		}

		return cellList;
	}

	private void loadTimeTableData() {

		new BizDataAsyncTask<List<List<Course>>>(getSimpleLoadingView()) {

			private boolean needUpdate = true;

			@Override
			protected List<List<Course>> doExecute() throws ZYException, BizFailure {

				// The user's code goes into exactly one of studentCode or staffCode, and the other
				// stays null.
				User user = App.getCurrentUser();

				boolean isStudent = user.isStudent();

				String studentCode = null;
				if (isStudent) {
					studentCode = user.getCode();
				}

				String staffCode = null;
				if (!isStudent) {
					staffCode = user.getCode();
				}

				needUpdate = false;

				// The calendar's year and term then select which course list is fetched.
				currentSchoolCalendar = TimeTableBiz.getSchoolCalendarData(studentCode, staffCode)
						.getCurrentSchoolCalendar();

				List<Course> courseList = TimeTableBiz.getCourseList(currentSchoolCalendar.getYear(),
						currentSchoolCalendar.getTerm(), studentCode, staffCode);

				List<List<Course>> result = new ArrayList<List<Course>>();

				// Puts courses with weekdays 1..7 into indexes 0..6. iterator.remove shrinks
				// courseList, so later passes check fewer courses. A course whose weekday is
				// outside 1..7 lands in no list.
				for (int i = 0; i < 7; i++) {
					List<Course> tempList = new ArrayList<Course>();
					Iterator<Course> iterator = courseList.iterator();
					while (iterator.hasNext()) {
						Course course = iterator.next();
						if (course.getWeekday() == i + 1) {
							tempList.add(course);
							iterator.remove();
						}
					}
					result.add(tempList);
				}

				return result;
			}

			@Override
			protected void onPostExecute(Boolean result) {
				super.onPostExecute(result);

				// If there is no success flag or no calendar, the page finishes instead of being
				// drawn.
				if (result && currentSchoolCalendar != null) {
					tvCourseYearTerm.setText(currentSchoolCalendar.getYearTerm());
					tvCourseWeek.setText(TimeTableActivity.this.getString(R.string.course_week, currentWeekNum));

				} else {
					finish();// 没有课表数据时 不初始化界面 直接finish 页面
				}

			}

			@Override
			protected void onExecuteSucceeded(List<List<Course>> result) {
				// Order matters here. buildWeekData reads allCourseList, and the adapter is
				// created with currentWeekNum, so both must be set before initOrUpdateWeekCellData
				// runs.
				allCourseList = result;
				currentWeekNum = TimeTableUtil.calculateCurrentWeek(
						currentSchoolCalendar.getClassStartDateValue(),
						currentSchoolCalendar.getWeeks());
				initOrUpdateWeekCellData();
				switchWeek(currentWeekNum);

			}

		}.execute();
	}

	/**
	 * Makes the same calendar and course requests as loadTimeTableData, but without a loading
	 * view, and throws the results away. No fields or views change.
	 */
	private void loadTimeTableDataSilently() {
		new BizDataAsyncTask<List<Course>>(true) {

			@Override
			protected List<Course> doExecute() throws ZYException, BizFailure {
				User user = App.getCurrentUser();

				boolean isStudent = user.isStudent();

				String studentCode = null;
				if (isStudent) {
					studentCode = user.getCode();
				}

				String staffCode = null;
				if (!isStudent) {
					staffCode = user.getCode();
				}

				SchoolCalendarResult scr = TimeTableBiz.getSchoolCalendarData(studentCode, staffCode);
				SchoolCalendar currentSC = scr.getCurrentSchoolCalendar();
				TimeTableBiz.getCourseList(currentSC.getYear(), currentSC.getTerm(), studentCode, staffCode);

				return null;
			}

			@Override
			protected void onExecuteSucceeded(List<Course> result) {
				// do nothing;
			}
		}.execute();
	}

	/**
	 * The back label finishes the page, the centre of the header toggles the week strip, and the
	 * two gone views hide the detail overlay.
	 */
	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		case R.id.tv_course_cell_header_left:
			finish();
			break;

		case R.id.ll_course_cell_header_center:
			App.Logger.e("header_center", "isllContainerVisizble=" + isllContainerVisizble);
			// Closing slides the grid back up by 90dp, turns the arrow back to 0 degrees, and
			// returns both the grid and the strip to the current week. Opening does the reverse
			// without changing the week.
			if (isllContainerVisizble) {
				ObjectAnimator
						.ofFloat(llCourseCellContainer, "translationY",
								new float[] { DensityUtil.dip2px(this, 90), 0f }).setDuration(500)
						.start();
				ObjectAnimator.ofFloat(ivCourseCellArrow, "rotation", new float[] { 180f, 0f })
						.setDuration(500).start();

				switchWeek(currentWeekNum);
				weeksAdapter.setSelectedWeek(currentWeekNum);
				weeksAdapter.notifyDataSetChanged();

			} else {
				ObjectAnimator
						.ofFloat(llCourseCellContainer, "translationY",
								new float[] { 0f, DensityUtil.dip2px(this, 90) }).setDuration(500)
						.start();
				ObjectAnimator.ofFloat(ivCourseCellArrow, "rotation", new float[] { 0f, 180f })
						.setDuration(500).start();

			}
			// Flipped after the branch, so the branch above acts on the state from before the
			// click.
			isllContainerVisizble = !isllContainerVisizble;

			break;

		case R.id.view_course_cell_gone1:
		case R.id.view_course_cell_gone2:
			cellDetailView.setGone();
			break;
		}

	}

	private void showDialog() {

		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		String[] items = new String[] { getString(R.string.course_add_shortcut) };

		builder.setItems(items, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {

			}
		});

		builder.create().show();

	}

	/**
	 * Delivered on the main thread, so the page can finish directly from here.
	 */
	@Subscribe(threadMode = ThreadMode.MainThread)
	public void onTokenExpiredEvent(final OnTokenExpiredEvent event) {
		finish();
	}

	@Override
	protected boolean needRegisterEventBus() {
		return true;
	}

}
