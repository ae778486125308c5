/*
 * Read-only teacher entry listed under a Course, holding only a name.
 */
package cn.ixvaren.edu.ytvc.timetable.model;

import cn.ixvaren.edu.ytvc.common.model.BaseModel;

public class Teacher extends BaseModel {
    private static final long serialVersionUID = 1L;

    private String name;

    public String getName() {
        return name;
    }
}
