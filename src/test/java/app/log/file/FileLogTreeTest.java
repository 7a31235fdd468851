/*
 * Checks that Logger2 calls reach FileLogTree in two ways: through a real log file, and through a
 * java.util.logging Logger with a Handler that collects records. It covers the level cut-off, the
 * filter, the formatter and how a throwable is written.
 */
package app.log.file;

import static org.junit.Assert.*;

import android.util.Log;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Handler;
import java.util.logging.Level;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import fr.bipi.tressence.common.filter.Filter;
import logging.core.Logger2;

@RunWith(RobolectricTestRunner.class)
public class FileLogTreeTest {

    @Test
    public void logger2CallsReachThePlantedFileTree() throws Exception {
        File dir = new File(RuntimeEnvironment.getApplication().getFilesDir(), "own/");
        // The directory ends with a slash and the file name starts with one, yet the test expects
        // the file at own/core.log.
        Logger2.plant(new FileLogTree.LogFileBuilder().setDirectory(dir.getPath() + "/")
                .setFileName("/core.log").setFileCount(1).setLevel(Log.WARN).build());

        // INFO is below the WARN level, so it writes no line.
        Logger2.info("not at this level");
        Logger2.warn("low disk");
        Logger2.error(new IllegalStateException("boom"), "call dropped");

        String text = new String(Files.readAllBytes(new File(dir, "core.log").toPath()));
        String[] lines = text.split("\n");
        // Each line ends with the priority letter, the null tag that Logger2 passes and the
        // message, and the throwable follows on its own line as its toString.
        assertTrue(lines[0], lines[0].endsWith(" W/null: low disk"));
        assertTrue(lines[1], lines[1].endsWith(" E/null: call dropped"));
        assertEquals("java.lang.IllegalStateException: boom", lines[2]);
    }

    @Test
    public void levelAndFilterRejectionsAndTheThrowableRecord() {
        List<LogRecord> records = new ArrayList<>();
        Logger jul = Logger.getAnonymousLogger();
        jul.setUseParentHandlers(false);
        jul.addHandler(new Handler() {
            @Override public void publish(LogRecord r) { records.add(r); }
            @Override public void flush() { }
            @Override public void close() { }
        });
        Filter filter = new Filter() {
            @Override public boolean isFiltered(int priority, String tag, String message, Throwable t) {
                return message.contains("secret");
            }
            @Override public boolean isLoggable(int priority, String tag) { return priority != Log.ASSERT; }
        };
        // The filter rejects ASSERT and any message containing "secret", and the formatter writes
        // priority:message, so an error becomes "6:failed" since Log.ERROR is 6.
        FileLogTree tree = new FileLogTree(jul, null, "", 1, Log.WARN, filter, (p, tag, m) -> p + ":" + m);
        Logger2.plant(tree);

        Logger2.info("below the level");
        assertFalse(tree.isLoggable(Log.ASSERT));
        Logger2.warn("a secret");
        RuntimeException boom = new RuntimeException("boom");
        Logger2.error(boom, "failed");

        // Two records are expected: the formatted message with no throwable, then a separate
        // record with an empty message that carries the throwable at SEVERE. The info call and the
        // secret warn add nothing.
        assertEquals(2, records.size());
        assertEquals("6:failed", records.get(0).getMessage());
        assertNull(records.get(0).getThrown());
        assertEquals("", records.get(1).getMessage());
        assertSame(boom, records.get(1).getThrown());
        assertEquals(Level.SEVERE, records.get(1).getLevel());
    }
}
