/*
 * Returns the version data from base/version/get as JSON text.
 */
package cn.ixvaren.edu.ytvc.biz;

import cn.ixvaren.exceptions.BizFailure;
import cn.ixvaren.exceptions.ZYException;

import com.google.gson.JsonElement;

public class VersionBiz extends EducationBiz {

    private static final String MODULE_NAME = "base/";

    /**
     * 检测版本
     */
    public static String getVersionDescription() throws BizFailure,ZYException{
        // buildUrl adds no sign parameter, unlike buildGetUrl.
        JsonElement je =  get(buildUrl(MODULE_NAME, "version/get"));
        return je.toString();
    }

}
