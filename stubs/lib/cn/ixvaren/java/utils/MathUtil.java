/* Stand-in for the maker's own library, which cannot be had: a small working replacement (see README). */
package cn.ixvaren.java.utils;

public class MathUtil {

    /** Whole percent of part in total; 0 when the total is unknown. */
    public static int getPercent(long part, long total) {
        return total <= 0 ? 0 : (int) (part * 100 / total);
    }
}
