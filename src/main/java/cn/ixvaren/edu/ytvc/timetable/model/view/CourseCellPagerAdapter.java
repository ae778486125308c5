/*
 * Builds one detail page per course in a timetable cell and serves those pages to a ViewPager. All
 * pages are inflated once in the constructor and kept in a list. instantiateItem and destroyItem
 * only attach and detach those same views. Each page's colours and selected states depend on
 * whether the course is taught in the chosen week. Teacher names are added as clickable spans,
 * whose click handler reads the adapter's isOther flag.
 */
package cn.ixvaren.edu.ytvc.timetable.model.view;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.ixvaren.edu.ytvc.R;
import cn.ixvaren.edu.ytvc.timetable.model.Course;
import cn.ixvaren.edu.ytvc.timetable.model.CourseCell;
import cn.ixvaren.edu.ytvc.timetable.model.Teacher;

import java.util.ArrayList;
import java.util.List;

public class CourseCellPagerAdapter extends PagerAdapter {

	private Context context;
	/**
	 * This list is fixed after construction, so the page count never changes for this adapter.
	 */
	private List<View> views;
	private boolean isOther;
	/**
	 * 添加课程点击监听器
	 */
	private View.OnClickListener onClickCourseCardListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
		

		}
	};

	public CourseCellPagerAdapter(Context context, CourseCell cell, int currentSelectedWeekNum) {
		this.context = context;
		// context must be assigned first, because building the pages inflates layouts with it.
		this.views = getCourseCellView(cell, currentSelectedWeekNum);
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {

		// The view stays in the list after removal, so the same instance can be added again if the
		// page comes back.
		container.removeView(views.get(position));
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		final View view = views.get(position);
		// A view can have only one parent, so the ViewPager must have removed this page before it
		// is instantiated again.
		container.addView(view);
		return view;
	}

	@Override
	public int getCount() {
		return views.size();
	}

	@Override
	public boolean isViewFromObject(View view, Object obj) {
		// A reference comparison is enough, because instantiateItem returns the page view itself
		// as the key object.
		return view == obj;
	}

	private List<View> getCourseCellView(CourseCell cell, int currentSelectedWeekNum) {
		List<View> views = new ArrayList<>();

		Course course;
		int size = cell.getCourseList().size();
		for (int i = 0; i < size; i++) {
			course = cell.getCourseList().get(i);
			View view = View.inflate(context, R.layout.page_item_course_cell_detail, null);
			view.setBackgroundResource(course.getCourseBgRes(currentSelectedWeekNum));

			TextView tv_cell_name = (TextView) view.findViewById(R.id.tv_cell_name);
			// The label views are marked selected exactly when the course is taught in the
			// selected week.
			tv_cell_name.setSelected(course.isNeedLearnAtSelectedWeek(currentSelectedWeekNum));
			TextView tv_cell_rootname = (TextView) view.findViewById(R.id.tv_cell_rootname);
			tv_cell_rootname.setSelected(course.isNeedLearnAtSelectedWeek(currentSelectedWeekNum));
			TextView tv_cell_teacher_name = (TextView) view.findViewById(R.id.tv_cell_teacher_name);
			tv_cell_teacher_name.setSelected(course.isNeedLearnAtSelectedWeek(currentSelectedWeekNum));
			TextView tv_cell_time = (TextView) view.findViewById(R.id.tv_cell_time);
			tv_cell_time.setSelected(course.isNeedLearnAtSelectedWeek(currentSelectedWeekNum));
			TextView tv_cell_clazzname = (TextView) view.findViewById(R.id.tv_cell_clazzname);
			tv_cell_clazzname.setSelected(course.isNeedLearnAtSelectedWeek(currentSelectedWeekNum));
			TextView tv_course_cell_name = (TextView) view.findViewById(R.id.tv_course_cell_name);
			tv_course_cell_name.setText(course.getName());
			tv_course_cell_name.setTextColor(course.getTextColor(currentSelectedWeekNum));
			TextView tv_course_cell_rootname = (TextView) view.findViewById(R.id.tv_course_cell_rootname);
			tv_course_cell_rootname.setText(course.getRoomName());
			tv_course_cell_rootname.setTextColor(course.getTextColor(currentSelectedWeekNum));
			TextView tv_teacher_name = (TextView) view.findViewById(R.id.tv_teacher_name);
			// The text is cleared first, and then one line is appended per teacher. For two
			// teachers A and B, the result is "A >" followed by a newline and then "B >".
			tv_teacher_name.setText("");
			int teacherSize = course.getTeacherList().size();
			for (int j = 0; j < teacherSize; j++) {
				Teacher teacher = course.getTeacherList().get(j);
				SpannableString teacherNameSpanStr = new SpannableString(teacher.getName() + " >");
				ClickableSpan clickableSpan = new TeacherClickableSpan(teacher, course.getTextColor(currentSelectedWeekNum));
				// The span covers the whole "name >" string, so tapping anywhere on the line
				// reaches that teacher's span.
				teacherNameSpanStr.setSpan(clickableSpan, 0, teacherNameSpanStr.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
				// 设置响应链接事件
				tv_teacher_name.setMovementMethod(LinkMovementMethod.getInstance());
				tv_teacher_name.append(teacherNameSpanStr);
				if (j != (teacherSize - 1)) {
					tv_teacher_name.append("\n");
				}
			}

			TextView tv_course_cell_weeks_classNums = (TextView) view.findViewById(R.id.tv_course_cell_weeks_classNums);
			// The string resource is formatted with the course's weeks and class numbers, in that
			// order.
			tv_course_cell_weeks_classNums.setText(context.getString(R.string.course_cell_weeks_classnums, course.getWeeks(), course.getClassNums()));
			tv_course_cell_weeks_classNums.setTextColor(course.getTextColor(currentSelectedWeekNum));
			TextView tv_course_cell_clazzname = (TextView) view.findViewById(R.id.tv_course_cell_clazzname);
			tv_course_cell_clazzname.setText(course.getClazzNames());
			tv_course_cell_clazzname.setTextColor(course.getTextColor(currentSelectedWeekNum));

			LinearLayout ll_course = (LinearLayout) view.findViewById(R.id.ll_course);
			ll_course.setTag(course);
			ll_course.setOnClickListener(onClickCourseCardListener);

			views.add(view);
		}

		return views;
	}

	public void setOther(boolean isOther) {
		this.isOther = isOther;
	}

	/**
	 * This is an inner, non-static class, so onClick can read the adapter's current isOther value.
	 */
	private class TeacherClickableSpan extends ClickableSpan {

		private Teacher teacher;
		private int color;

		public TeacherClickableSpan(Teacher teacher, int color) {
			super();
			this.teacher = teacher;
			this.color = color;
		}

		@Override
		public void onClick(View widget) {

			if (isOther) {
			}

		}

		/**
		 * The override does not call super, so the default link colour and underline are replaced
		 * by the course's text colour with no underline.
		 */
		@Override
		public void updateDrawState(TextPaint ds) {
			// 设置文字颜色
			ds.setColor(color);
		}
	}

}
