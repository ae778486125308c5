/*
 * Read-only picture entry; url locates the image and alts holds the caption shown with it.
 */
package cn.ixvaren.edu.ytvc.model;

import cn.ixvaren.edu.ytvc.common.model.BaseModel;

/**
 * 浏览的图片：地址和描述
 */
public class Image extends BaseModel {
    private static final long serialVersionUID = 1L;

    private String url;
    private String alts;

    public String getUrl() {
        return url;
    }

    public String getAlts() {
        return alts;
    }
}
