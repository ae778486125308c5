/*
 * Read-only model of one selection round, passed between activities as a Serializable extra.
 */
package cn.ixvaren.edu.ytvc.elective.model;

import cn.ixvaren.edu.ytvc.common.model.BaseModel;

/**
 * 一轮选课：课程类别和选课时段
 */
public class ElectiveOutLine extends BaseModel {
    private static final long serialVersionUID = 1L;

    private String name;
    /**
     * Together with periodId, the pair of keys used to fetch that round's course list.
     */
    private String courseCategoryCode;
    private String periodId;

    public String getName() {
        return name;
    }

    public String getCourseCategoryCode() {
        return courseCategoryCode;
    }

    public String getPeriodId() {
        return periodId;
    }
}
