/* Stand-in for the maker's own library, which cannot be had: a small working replacement (see README). */
package cn.ixvaren.exceptions;

public class BizFailure extends Exception {

    public BizFailure(String message) {
        super(message);
    }
}
