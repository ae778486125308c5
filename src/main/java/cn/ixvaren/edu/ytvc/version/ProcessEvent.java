/*
 * An EventBus event holding a download progress step (percent divided by 5, from 0 to 20), posted
 * by LatestVersionHelper.
 */
package cn.ixvaren.edu.ytvc.version;

/**
 * 更新应用版本下载进度事件
 */
public class ProcessEvent {

    private int progress;

    public int getProgress() {
        return progress;
    }

    public void setProcess(int progress) {
        this.progress = progress;
    }

    public ProcessEvent(int progress) {
        this.progress = progress;
    }

}
