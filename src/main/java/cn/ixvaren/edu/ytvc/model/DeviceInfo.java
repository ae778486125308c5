/*
 * Immutable device summary set once in the constructor.
 */
package cn.ixvaren.edu.ytvc.model;

import cn.ixvaren.edu.ytvc.common.model.BaseModel;

/**
 * 提供给网页的设备信息，屏幕尺寸单位为 dp
 */
public class DeviceInfo extends BaseModel {
    private static final long serialVersionUID = 1L;

    /**
     * Given in dp, not pixels, so callers convert with the display density first.
     */
    private int screenWidth;
    private int screenHeight;
    private String deviceId;

    public DeviceInfo(int screenWidth, int screenHeight, String deviceId) {
        this.screenWidth = screenWidth;
        this.screenHeight = screenHeight;
        this.deviceId = deviceId;
    }
}
