/*
 * A full-screen overlay that shows the details of a tapped course cell as pages in a horizontal
 * ViewPager. The constructor builds the layout through init, then hides the overlay.
 * showCellDetailView fades the overlay in and gives the pager a new adapter for the cell and week.
 * Tapping either of two filler views fades it out again. Showing and hiding go through a 500 ms
 * alpha animation, apart from the first hide in the constructor.
 */
package cn.ixvaren.edu.ytvc.timetable.model.widget;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.LinearLayout;

import cn.ixvaren.edu.ytvc.App;
import cn.ixvaren.edu.ytvc.R;
import cn.ixvaren.edu.ytvc.timetable.model.CourseCell;
import cn.ixvaren.edu.ytvc.timetable.model.util.CourseCellDetailTransformation;
import cn.ixvaren.edu.ytvc.timetable.model.view.CourseCellPagerAdapter;

/**
 * 点击某节点后显示的详细信息页( 我的课程 )
 * 
 */
public class CourseCellDetailView extends LinearLayout {
	private Context context;
	// 点击后弹出的课程详情 ベース ( 动画 )
	private LinearLayout llCourseCellDetail;
	private ViewPager vpCourseCellDetail;
	private CourseCellPagerAdapter courseCellPagerAdapter;


	public void init() {
		// 你的课程 详细信息 界面 ( 滚动条部分 )
		View v = View.inflate(context, R.layout.course_cell_detail, null);
		llCourseCellDetail = (LinearLayout) v.findViewById(R.id.ll_course_cell_detail);

		// 隠し要素
		v.findViewById(R.id.view_course_cell_gone1).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				CourseCellDetailView.this.setGone();
			}
		});
		v.findViewById(R.id.view_course_cell_gone2).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				CourseCellDetailView.this.setGone();
			}
		});

		vpCourseCellDetail = (ViewPager) v.findViewById(R.id.vp_course_cell_detail);
		// 缓存页数
		vpCourseCellDetail.setOffscreenPageLimit(3);
		// 屏幕 70% 
		int width = (int) (7 * App.getScreenWidth() / 10f);
		LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) vpCourseCellDetail.getLayoutParams();
		// The params inflated from the layout are reused when present, with only the width
		// changed; otherwise new params fill the parent's height.
		if (params == null) {
			params = new LinearLayout.LayoutParams(width, LayoutParams.MATCH_PARENT);
		} else {
			params.width = width;
		}
		vpCourseCellDetail.setLayoutParams(params);


		// 中间间隔 50 px
		vpCourseCellDetail.setPageMargin(50);
		// The true flag makes the pager draw its pages in reverse order while the transformer
		// animates them during scrolling.
		vpCourseCellDetail.setPageTransformer(true, new CourseCellDetailTransformation());



		addView(v);
	}

	/**
	 * 显示
	 */
	public void setVisiable() {
		ObjectAnimator.ofFloat(this, "alpha", 0, 1).setDuration(500).start();
		this.setVisibility(View.VISIBLE);
	};

	/**
	 * 隐藏
	 */
	public void setGone() {
		ObjectAnimator fadeOut = ObjectAnimator.ofFloat(this, "alpha", 1, 0).setDuration(500);
		// 淡出结束后再隐藏，动画才能看到
		fadeOut.addListener(new AnimatorListenerAdapter() {
			@Override
			public void onAnimationEnd(Animator animation) {
				// Until the fade ends, the view stays visible and still takes touches.
				setVisibility(View.GONE);
			}
		});
		fadeOut.start();
	};


	public void showCellDetailView(CourseCell courseCell, int weekNum) {
		// Shows the user's own timetable, because the other-timetable flag is passed as false.
		showCellDetailView(courseCell, weekNum, false);
	}

	public void showCellDetailView(CourseCell courseCell, int weekNum, boolean isOtherTimeTable) {
		this.setVisiable();
		// A new adapter is built on every call, so the pages show the given cell and week rather
		// than the last ones shown.
		courseCellPagerAdapter = new CourseCellPagerAdapter(context, courseCell,weekNum);
		courseCellPagerAdapter.setOther(isOtherTimeTable);
		vpCourseCellDetail.setAdapter(courseCellPagerAdapter);
	}

	public CourseCellDetailView(Context context) {
		super(context);
		this.context=context;
		init();
		// Starts hidden with no animation; it appears only when setVisiable is called, as
		// showCellDetailView does.
		this.setVisibility(View.GONE);
		// 设置了 OnClick 才能成功截断 Touch 事件 
		this.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {

			}
		});
	}

}
