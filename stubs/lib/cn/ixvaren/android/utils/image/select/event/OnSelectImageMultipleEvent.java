/* Stand-in for the maker's own library, which cannot be had: a small working replacement (see README). */
package cn.ixvaren.android.utils.image.select.event;

import java.util.List;

import cn.ixvaren.android.utils.image.select.SelectedImage;

public class OnSelectImageMultipleEvent {

    private final long requesterId;
    private final List<SelectedImage> imageList;

    public OnSelectImageMultipleEvent(long requesterId, List<SelectedImage> imageList) {
        this.requesterId = requesterId;
        this.imageList = imageList;
    }

    public long getRequesterId() {
        return requesterId;
    }

    public List<SelectedImage> getImageList() {
        return imageList;
    }
}
