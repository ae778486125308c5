/* Stand-in for the maker's own library, which cannot be had: a small working replacement (see README). */
package cn.ixvaren.android.utils.image.select.event;

public class OnSelectImageCancelEvent {

    private final long requesterId;

    public OnSelectImageCancelEvent(long requesterId) {
        this.requesterId = requesterId;
    }

    public long getRequesterId() {
        return requesterId;
    }
}
