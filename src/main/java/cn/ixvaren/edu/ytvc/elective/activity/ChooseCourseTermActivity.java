/*
 * Course-selection home list. It loads notices and selection rounds in one background task, merges
 * them into a single BaseModel list and shows them through TermAdapter. A tap checks the item's
 * runtime type. A notice opens the notice detail with its id. Any other item opens
 * ElectiveCourseActivity with the whole ElectiveOutLine as a Serializable extra.
 */
package cn.ixvaren.edu.ytvc.elective.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import cn.ixvaren.edu.ytvc.R;
import cn.ixvaren.edu.ytvc.biz.ElectiveBiz;
import cn.ixvaren.edu.ytvc.biz.NoticeBiz;
import cn.ixvaren.edu.ytvc.common.Constants;
import cn.ixvaren.edu.ytvc.common.activity.BaseHeaderActivity;
import cn.ixvaren.edu.ytvc.common.adapter.ZYAdapter;
import cn.ixvaren.edu.ytvc.common.model.BaseModel;
import cn.ixvaren.edu.ytvc.elective.model.ChooseCourseNotice;
import cn.ixvaren.edu.ytvc.elective.model.ElectiveOutLine;
import cn.ixvaren.edu.ytvc.task.BizDataAsyncTask;
import cn.ixvaren.exceptions.BizFailure;
import cn.ixvaren.exceptions.ZYException;

import java.util.ArrayList;
import java.util.List;

/**
 * 选课首页：选课通知和各轮选课
 */
public class ChooseCourseTermActivity extends BaseHeaderActivity implements AdapterView.OnItemClickListener {

    private ListView lvElective;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_elective_list);
        setHeaderCenterTextRes(R.string.elective_title);
        lvElective = (ListView) findViewById(R.id.lv_elective);
        lvElective.setOnItemClickListener(this);
        loadData();
    }

    private void loadData() {
        new BizDataAsyncTask<List<BaseModel>>(getSimpleLoadingView()) {

            @Override
            protected List<BaseModel> doExecute() throws ZYException, BizFailure {
                // Notices come first, rounds after them; every element must be a
                // ChooseCourseNotice or an ElectiveOutLine, because both the adapter and
                // onItemClick cast anything that is not a notice to ElectiveOutLine.
                List<BaseModel> list = new ArrayList<BaseModel>(NoticeBiz.getNoticeList());
                list.addAll(ElectiveBiz.getOutLine());
                return list;
            }

            @Override
            protected void onExecuteSucceeded(List<BaseModel> result) {
                // The adapter is created only once data arrives, so the list stays empty while
                // loading and after a failure.
                lvElective.setAdapter(new TermAdapter(result, ChooseCourseTermActivity.this));
            }
        }.execute();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Object item = parent.getItemAtPosition(position);
        Intent i;
        if (item instanceof ChooseCourseNotice) {
            i = new Intent(this, ChooseCourseNoticeActivity.class);
            i.putExtra(Constants.IntentExtraKey.CHOOSE_COURSE_NOTICE_ID, ((ChooseCourseNotice) item).getId());
        } else {
            i = new Intent(this, ElectiveCourseActivity.class);
            i.putExtra(Constants.IntentExtraKey.ELECTIVE_ONE_LINE, (ElectiveOutLine) item);
        }
        startActivity(i);
    }

    /**
     * Static, so it keeps no reference to the activity; it reads the list and context held by
     * ZYAdapter.
     */
    private static class TermAdapter extends ZYAdapter {

        public TermAdapter(List<BaseModel> baseModel, Context context) {
            super(baseModel, context);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Reuses a recycled row when given one; the cast holds because every row is inflated
            // from simple_list_item_1, whose root is a TextView.
            TextView tv = (TextView) (convertView != null ? convertView
                    : View.inflate(context, android.R.layout.simple_list_item_1, null));
            BaseModel item = baseModelList.get(position);
            if (item instanceof ChooseCourseNotice) {
                // Notice rows show the localized notice label, a full-width colon, then the title;
                // round rows show only the round name.
                tv.setText(context.getString(R.string.elective_notice) + "：" + ((ChooseCourseNotice) item).getTitle());
            } else {
                tv.setText(((ElectiveOutLine) item).getName());
            }
            return tv;
        }
    }
}
