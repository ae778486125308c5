/*
 * Read-only model of the signed-in user.
 */
package cn.ixvaren.edu.ytvc.model;

import cn.ixvaren.edu.ytvc.common.model.BaseModel;

/**
 * 当前登录用户，由网页通过 saveEduUserInfo 保存的 JSON 解析而来
 */
public class User extends BaseModel {
    private static final long serialVersionUID = 1L;

    /**
     * Credential string held for the signed-in user.
     */
    private String token;

    // 学号或工号
    private String code;

    /**
     * True for students, false for staff accounts.
     */
    private boolean student;

    public String getToken() {
        return token;
    }

    public String getCode() {
        return code;
    }

    public boolean isStudent() {
        return student;
    }
}
