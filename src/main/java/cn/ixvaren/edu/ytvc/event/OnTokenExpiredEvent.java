package cn.ixvaren.edu.ytvc.event;

/**
 * 服务端返回 401 时，登录凭证失效的事件
 */
public class OnTokenExpiredEvent {

}
