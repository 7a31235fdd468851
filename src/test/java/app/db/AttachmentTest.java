/*
 * Checks Attachment.getMediaType on eight inputs, null among them. video/image gets 2 like
 * image/png, not 3 like video/mp4, so image is matched before video.
 */
package app.db;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class AttachmentTest {

    @Test
    public void mediaTypeTakesTheFirstMatch() {
        String[] types = {"image/png", "audio/mpeg", "video/mp4", "file", "link", "video/image", "text/plain", null};
        int[] expected = {2, 4, 3, 5, 1, 2, 0, 0};
        for (int i = 0; i < types.length; i++) {
            assertEquals(types[i], expected[i], Attachment.getMediaType(types[i]));
        }
    }
}
