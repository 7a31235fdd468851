/*
 * Each preload call downloads on a new thread of its own, so the caller returns at once and errors
 * show up only in the log. The file is written under a .part name and renamed only after the copy
 * finishes, so the final name never points to a half-written download.
 */
package com.elvalio.itelmobiledialer.util;

import android.content.Context;
import android.net.Uri;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;

import logging.core.Logger2;

/**
 * Media links fetched ahead of use into the app's cache dir, named after the link's last path segment.
 */
public final class MediaUtil {

    private MediaUtil() {
    }

    public static void preload(Context context, final String link) {
        final File dir = context.getCacheDir();
        new Thread(() -> {
            try {
                // Characters other than letters, digits, _, . and - become _, so "my clip.mp4" is
                // saved as my_clip.mp4. A link with no path segment is saved under the name
                // "null".
                String name = String.valueOf(Uri.parse(link).getLastPathSegment()).replaceAll("[^\\w.-]", "_");
                File target = new File(dir, name);
                File part = new File(dir, name + ".part");
                try (InputStream in = new URL(link).openStream(); OutputStream out = new FileOutputStream(part)) {
                    byte[] buf = new byte[8192];
                    for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
                }
                if (!part.renameTo(target)) throw new IOException("cannot move " + part + " to " + target);
                Logger2.info("preloaded " + link + " into " + target);
            } catch (Exception e) {
                Logger2.error(e, "preload failed: " + link);
            }
        }, "MediaUtil.preload").start();
    }
}
