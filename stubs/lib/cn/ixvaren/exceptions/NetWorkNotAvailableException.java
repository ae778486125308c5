/* Stand-in for the maker's own library, which cannot be had: a small working replacement (see README). */
package cn.ixvaren.exceptions;

public class NetWorkNotAvailableException extends ZYException {

    public NetWorkNotAvailableException() {
        super("当前网络不可用");
    }
}
