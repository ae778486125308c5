/* Stand-in for the maker's own library, which cannot be had: a small working replacement (see README). */
package cn.ixvaren.exceptions;

public class ZYException extends Exception {

    public ZYException() {
        super("操作失败，请稍后重试");
    }

    public ZYException(String message) {
        super(message);
    }

    public ZYException(Throwable cause) {
        super(cause.getMessage(), cause);
    }
}
