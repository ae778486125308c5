/* Stand-in for the maker's own library, which cannot be had: a small working replacement (see README). */
package cn.ixvaren.android.utils.image.select;

/** An image the user picked, by its file path. */
public class SelectedImage {

    private final String realPath;

    public SelectedImage(String realPath) {
        this.realPath = realPath;
    }

    public String getRealPath() {
        return realPath;
    }
}
