/*
 * Shows one course-selection notice. It reads the notice id from the launching Intent and fetches
 * the detail in a background task behind the simple loading view. On success it fills the title,
 * time and content text views.
 */
package cn.ixvaren.edu.ytvc.elective.activity;

import android.os.Bundle;
import android.widget.TextView;

import cn.ixvaren.edu.ytvc.R;
import cn.ixvaren.edu.ytvc.biz.NoticeBiz;
import cn.ixvaren.edu.ytvc.common.Constants;
import cn.ixvaren.edu.ytvc.common.activity.BaseHeaderActivity;
import cn.ixvaren.edu.ytvc.elective.model.ChooseCourseNotice;
import cn.ixvaren.edu.ytvc.task.BizDataAsyncTask;
import cn.ixvaren.exceptions.BizFailure;
import cn.ixvaren.exceptions.ZYException;

/**
 * 选课通知详情
 */
public class ChooseCourseNoticeActivity extends BaseHeaderActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_choose_course_notice);
        setHeaderCenterTextRes(R.string.elective_notice);
        // Defaults to 0 when the extra is absent; ChooseCourseTermActivity supplies the id of the
        // tapped ChooseCourseNotice.
        final long noticeId = getIntent().getLongExtra(Constants.IntentExtraKey.CHOOSE_COURSE_NOTICE_ID, 0);

        new BizDataAsyncTask<ChooseCourseNotice>(getSimpleLoadingView()) {

            @Override
            protected ChooseCourseNotice doExecute() throws ZYException, BizFailure {
                // Runs off the main thread; an exception here is caught by BizDataAsyncTask, so on
                // failure the views below are never filled.
                return NoticeBiz.getNoticeDetail(noticeId);
            }

            // Called on the main thread only after success, which is why the views can be touched
            // here.
            @Override
            protected void onExecuteSucceeded(ChooseCourseNotice result) {
                ((TextView) findViewById(R.id.tv_notice_title)).setText(result.getTitle());
                ((TextView) findViewById(R.id.tv_notice_time)).setText(result.getTime());
                ((TextView) findViewById(R.id.tv_notice_content)).setText(result.getContent());
            }
        }.execute();
    }
}
