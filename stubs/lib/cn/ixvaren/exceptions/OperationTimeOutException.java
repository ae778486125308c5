/* Stand-in for the maker's own library, which cannot be had: a small working replacement (see README). */
package cn.ixvaren.exceptions;

public class OperationTimeOutException extends ZYException {

    public OperationTimeOutException(Throwable cause) {
        super(cause);
    }
}
