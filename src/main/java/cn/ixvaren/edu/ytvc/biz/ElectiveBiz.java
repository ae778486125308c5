/*
 * Elective-course calls under the elective/ module, each made through EducationBiz and mapped with
 * a fresh Gson. Outlines, add and delete use signed GET URLs; the available list is a signed POST
 * whose result object holds the courses under classes.
 */
package cn.ixvaren.edu.ytvc.biz;

import cn.ixvaren.edu.ytvc.common.model.BaseModel;
import cn.ixvaren.edu.ytvc.elective.model.ElectiveCourse;
import cn.ixvaren.edu.ytvc.elective.model.ElectiveOutLine;
import cn.ixvaren.exceptions.BizFailure;
import cn.ixvaren.exceptions.ZYException;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.reflect.TypeToken;

import java.util.List;

public class ElectiveBiz extends EducationBiz {

	private static final String MODULE_NAME = "elective/";

	/**
	 * The URL is signed only with salt and the empty postBody; the elements are created as
	 * ElectiveOutLine.
	 */
	public static List<BaseModel> getOutLine() throws BizFailure, ZYException {
		JsonElement je = get(buildGetUrl(MODULE_NAME, "outline-list"));
		Gson gson = new GsonBuilder().create();
		return gson.fromJson(je, new TypeToken<List<ElectiveOutLine>>() {
		}.getType());
	}

	public static List<BaseModel> getCourseList(String courseCategoryCode,
			String periodId) throws BizFailure, ZYException {
		// Both values are sent as JSON strings. A result that is not an object makes
		// getAsJsonObject throw outside post's handling, and a missing classes field gives a null
		// list.
		JsonElement je = post(MODULE_NAME, "available-list",
				"courseCategoryCode", courseCategoryCode, "periodId", periodId)
				.getAsJsonObject().get("classes");
		Gson gson = new GsonBuilder().create();
		return gson.fromJson(je, new TypeToken<List<ElectiveCourse>>() {
		}.getType());
	}

	public static ElectiveCourse add(String classeId) throws BizFailure,
			ZYException {
		// A null classeId is dropped from both the query and the signature.
		JsonElement je = get(buildGetUrl(MODULE_NAME, "add", "classeId",
				classeId));
		Gson gson = new GsonBuilder().create();
		return gson.fromJson(je, ElectiveCourse.class);
	}

	public static ElectiveCourse delete(String electiveId) throws BizFailure,
			ZYException {
		// The query key is id, e.g. delete("7") requests elective/delete?sign=...&id=7.
		JsonElement je = get(buildGetUrl(MODULE_NAME, "delete", "id",
				electiveId));
		Gson gson = new GsonBuilder().create();
		return gson.fromJson(je, ElectiveCourse.class);
	}
}
