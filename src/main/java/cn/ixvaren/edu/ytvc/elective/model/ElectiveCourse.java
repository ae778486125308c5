/*
 * Read-only model of one class open for selection, shown as name, teacher and time and place.
 */
package cn.ixvaren.edu.ytvc.elective.model;

import cn.ixvaren.edu.ytvc.common.model.BaseModel;

/**
 * 可选的教学班；已选时 electiveId 为该选课记录的 id，未选时为空
 */
public class ElectiveCourse extends BaseModel {
    private static final long serialVersionUID = 1L;

    /**
     * Class id sent when adding a selection.
     */
    private String id;
    private String name;
    private String teacher;
    private String timePlace;
    /**
     * ElectiveCourseActivity branches on null here to choose between add and delete.
     */
    private String electiveId;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getTeacher() {
        return teacher;
    }

    public String getTimePlace() {
        return timePlace;
    }

    public String getElectiveId() {
        return electiveId;
    }
}
