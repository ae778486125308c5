package cn.ixvaren.edu.ytvc.model;

import cn.ixvaren.edu.ytvc.common.model.BaseModel;

/**
 * 提供给网页的应用信息
 */
public class AppInfo extends BaseModel {
    private static final long serialVersionUID = 1L;

    private String appName;
    private String versionName;
    private String copyright;
    private String copyrightEn;
    private String salt;

    public AppInfo(String appName, String versionName, String copyright, String copyrightEn, String salt) {
        this.appName = appName;
        this.versionName = versionName;
        this.copyright = copyright;
        this.copyrightEn = copyrightEn;
        this.salt = salt;
    }
}
