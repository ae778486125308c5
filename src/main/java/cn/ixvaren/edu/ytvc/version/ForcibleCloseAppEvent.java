package cn.ixvaren.edu.ytvc.version;

/**
 * 强制关闭应用的事件
 */
public class ForcibleCloseAppEvent {

}
