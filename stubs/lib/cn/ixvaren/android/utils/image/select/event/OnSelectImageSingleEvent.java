/* Stand-in for the maker's own library, which cannot be had: a small working replacement (see README). */
package cn.ixvaren.android.utils.image.select.event;

import cn.ixvaren.android.utils.image.select.SelectedImage;

public class OnSelectImageSingleEvent {

    private final long requesterId;
    private final SelectedImage image;

    public OnSelectImageSingleEvent(long requesterId, SelectedImage image) {
        this.requesterId = requesterId;
        this.image = image;
    }

    public long getRequesterId() {
        return requesterId;
    }

    public SelectedImage getImage() {
        return image;
    }
}
