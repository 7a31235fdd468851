/*
 * Turns a type string into the short code held in mediaType, which DatabaseHelper.insert writes to
 * the messagetype column.
 */
package app.db;

public class Attachment {

    public String fileName;
    public String mimeType;
    public String filePath;
    public long size;
    public short mediaType = 0;
    public short status = 1;

    /**
     * Checks run in the order image, audio, video, file, link, so "video/mp4" gives 3; null or no
     * match gives 0.
     */
    public static short getMediaType(String type) {
        short videoType = 3;
        short fileType = 5;

        if (type == null) return 0;
        if (type.contains("image")) {
            return 2;
        } else if (type.contains("audio")) {
            return 4;
        } else if (type.contains("video")) {
            return videoType;
        } else if (type.contains("file")) {
            return fileType;
        } else if (type.contains("link")) {
            return 1;
        }
        return 0;
    }
}
