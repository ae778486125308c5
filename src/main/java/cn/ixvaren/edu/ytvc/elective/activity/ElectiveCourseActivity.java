/*
 * Lists the classes open in one selection round and lets the user add or drop each. The round
 * arrives as a serialized ElectiveOutLine extra, and its category code and period id drive the
 * background list fetch. Each row's button follows electiveId, where null means not chosen. A tap
 * runs another background call, swaps the row's model for the course the server returns and
 * refreshes the list, so the button shows the server's answer.
 */
package cn.ixvaren.edu.ytvc.elective.activity;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import cn.ixvaren.edu.ytvc.R;
import cn.ixvaren.edu.ytvc.biz.ElectiveBiz;
import cn.ixvaren.edu.ytvc.common.Constants;
import cn.ixvaren.edu.ytvc.common.activity.BaseHeaderActivity;
import cn.ixvaren.edu.ytvc.common.adapter.ZYAdapter;
import cn.ixvaren.edu.ytvc.common.model.BaseModel;
import cn.ixvaren.edu.ytvc.elective.model.ElectiveCourse;
import cn.ixvaren.edu.ytvc.elective.model.ElectiveOutLine;
import cn.ixvaren.edu.ytvc.task.BizDataAsyncTask;
import cn.ixvaren.exceptions.BizFailure;
import cn.ixvaren.exceptions.ZYException;

import java.util.List;

/**
 * 一轮选课中可选的教学班，可选课或退选
 */
public class ElectiveCourseActivity extends BaseHeaderActivity {

    private ListView lvElective;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_elective_list);
        // The launcher must supply this extra; getSerializableExtra returns null when it is
        // missing.
        final ElectiveOutLine outLine = (ElectiveOutLine) getIntent()
                .getSerializableExtra(Constants.IntentExtraKey.ELECTIVE_ONE_LINE);
        setHeaderCenterTextStr(outLine.getName());
        lvElective = (ListView) findViewById(R.id.lv_elective);

        new BizDataAsyncTask<List<BaseModel>>(getSimpleLoadingView()) {

            @Override
            protected List<BaseModel> doExecute() throws ZYException, BizFailure {
                return ElectiveBiz.getCourseList(outLine.getCourseCategoryCode(), outLine.getPeriodId());
            }

            @Override
            protected void onExecuteSucceeded(List<BaseModel> result) {
                lvElective.setAdapter(new CourseAdapter(result, ElectiveCourseActivity.this));
            }
        }.execute();
    }

    private static class CourseAdapter extends ZYAdapter {

        public CourseAdapter(List<BaseModel> baseModel, Context context) {
            super(baseModel, context);
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            // A recycled row keeps its old click listener until it is replaced below, so the
            // listener has to be set on every bind.
            View view = convertView != null ? convertView : View.inflate(context, R.layout.item_elective_course, null);
            final ElectiveCourse course = (ElectiveCourse) baseModelList.get(position);
            ((TextView) view.findViewById(R.id.tv_course_info)).setText(
                    course.getName() + "\n" + course.getTeacher() + "  " + course.getTimePlace());
            TextView btnAction = (TextView) view.findViewById(R.id.btn_course_action);
            // A non-null electiveId marks the class as chosen; both the button's selected state
            // and its drop or add label follow it.
            boolean isChosen = course.getElectiveId() != null;
            btnAction.setSelected(isChosen);
            btnAction.setText(isChosen ? R.string.elective_delete : R.string.elective_add);
            btnAction.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Captures this bind's position and course, so a tap acts on the row as it was
                    // bound.
                    choose(position, course);
                }
            });
            return view;
        }

        private void choose(final int position, final ElectiveCourse course) {
            new BizDataAsyncTask<ElectiveCourse>(getSimpleLoadingView()) {

                @Override
                protected ElectiveCourse doExecute() throws ZYException, BizFailure {
                    // Decides from the model at tap time: adds by class id when not chosen,
                    // otherwise deletes by the selection record id.
                    return course.getElectiveId() == null ? ElectiveBiz.add(course.getId())
                            : ElectiveBiz.delete(course.getElectiveId());
                }

                @Override
                protected void onExecuteSucceeded(ElectiveCourse result) {
                    // The returned course carries the new electiveId, so replacing the entry and
                    // calling notifyDataSetChanged flips the button; position must still point at
                    // the same course, since it is not looked up again.
                    baseModelList.set(position, result);
                    notifyDataSetChanged();
                }
            }.execute();
        }
    }
}
