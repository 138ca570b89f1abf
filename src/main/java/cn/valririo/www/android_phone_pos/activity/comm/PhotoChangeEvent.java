package cn.valririo.www.android_phone_pos.activity.comm;

/**
 * A picture was changed in the photo picker or preview: type 2 replaces the picture at position
 * with path (its album id photoId).
 */
public class PhotoChangeEvent {
    private final int type;
    private final int position;
    private final String path;
    private final int photoId;

    public PhotoChangeEvent(int type, int position, String path, int photoId) {
        this.type = type;
        this.position = position;
        this.path = path;
        this.photoId = photoId;
    }

    public int getType() {
        return type;
    }

    public int getPosition() {
        return position;
    }

    public String getPath() {
        return path;
    }

    public int getPhotoId() {
        return photoId;
    }
}
