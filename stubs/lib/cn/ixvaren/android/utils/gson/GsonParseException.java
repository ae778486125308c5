/* Stand-in for the maker's own library, which cannot be had: a small working replacement (see README). */
package cn.ixvaren.android.utils.gson;

public class GsonParseException extends Exception {

    public GsonParseException(Throwable cause) {
        super(cause.getMessage(), cause);
    }
}
