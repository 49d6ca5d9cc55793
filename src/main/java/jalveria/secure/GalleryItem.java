package jalveria.secure;

/**
 * One page of the gallery viewer. The type is MimeTypeUtils' media type: 2 image, 3 video.
 */
public class GalleryItem {
    private String path;
    /**
     * Only 2 and 3 are used. Type 3 opens the player, and type 2 may be added to the recent list.
     */
    private int type;

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }
}
