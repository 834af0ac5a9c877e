/*
 * Holds one album for the gallery list, filled through setters: bucket id, name, date taken, a
 * data string and the number of items. GalleryAlbumAdapter reads back only the name and the count;
 * a count that is never set stays 0.
 */
package elvador.jkhfsca.gvplayer.FrontEnd.model;

public class GalleryPhotoAlbum {
    private long bucketId;
    private String bucketName;
    private String dateTaken;
    private String data;
    private int totalCount;

    public void setBucketId(long bucketId) {
        this.bucketId = bucketId;
    }

    public String getBucketName() {
        return bucketName;
    }

    public void setBucketName(String bucketName) {
        this.bucketName = bucketName;
    }

    public void setDateTaken(String dateTaken) {
        this.dateTaken = dateTaken;
    }

    public void setData(String data) {
        this.data = data;
    }

    public int getTotalCount() {
        return totalCount;
    }

    public void setTotalCount(int totalCount) {
        this.totalCount = totalCount;
    }
}
