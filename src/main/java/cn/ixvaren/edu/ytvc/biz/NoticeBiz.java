/*
 * Fetches elective notices: the list by a signed POST to notice/list and a single notice by a
 * signed GET to notice/get, both mapped to ChooseCourseNotice with Gson.
 */
package cn.ixvaren.edu.ytvc.biz;

import cn.ixvaren.edu.ytvc.common.model.BaseModel;
import cn.ixvaren.edu.ytvc.elective.model.ChooseCourseNotice;
import cn.ixvaren.exceptions.BizFailure;
import cn.ixvaren.exceptions.ZYException;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.reflect.TypeToken;

import java.util.List;

/**
 * 获取学校通知通告
 */
public class NoticeBiz extends EducationBiz {

    private static final String MODULE_NAME = "notice/";

    public static List<BaseModel> getNoticeList() throws BizFailure, ZYException {
        // The fixed values are sent as strings:
        // {"page":"1","start":"0","limit":"10000","type":"elective"}.
        JsonElement je = post(MODULE_NAME,"list","page",1, "start", 0, "limit", 10000, "type", "elective");
        Gson gson = new GsonBuilder().create();
        return gson.fromJson(je, new TypeToken<List<ChooseCourseNotice>>(){}.getType());
    }

    public static ChooseCourseNotice getNoticeDetail(long noticeId) throws BizFailure, ZYException {
        // The long id is boxed and then signed and queried in decimal, e.g. 42 gives id=42.
        JsonElement je = get(buildGetUrl(MODULE_NAME,"get","id",noticeId));
        Gson gson = new GsonBuilder().create();
        return gson.fromJson(je, ChooseCourseNotice.class);
    }

}
