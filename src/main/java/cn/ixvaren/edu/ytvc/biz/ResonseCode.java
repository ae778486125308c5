/*
 * parseResponse treats a response code equal to SUCCESS as success and any other code as failure.
 */
package cn.ixvaren.edu.ytvc.biz;

/**
 * 调用服务端接口后返回的通用状态枚举。
 */

public enum ResonseCode {
    SUCCESS("00000"),
    FAILURE("09999");

    private String code;
    ResonseCode(String code) {
        this.code = code;
        
    }

    public String getCode() {
        return this.code;
    }
}
