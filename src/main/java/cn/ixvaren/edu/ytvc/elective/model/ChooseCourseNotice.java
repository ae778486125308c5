/*
 * Read-only notice model without setters; its id is passed to open the detail page, and its title,
 * time and content are displayed as text.
 */
package cn.ixvaren.edu.ytvc.elective.model;

import cn.ixvaren.edu.ytvc.common.model.BaseModel;

/**
 * 选课通知
 */
public class ChooseCourseNotice extends BaseModel {
    private static final long serialVersionUID = 1L;

    private long id;
    private String title;
    private String content;
    private String time;

    public long getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getContent() {
        return content;
    }

    public String getTime() {
        return time;
    }
}
