/*
 * Wraps a native noise-suppression library, loaded once when the class initializes, and tells
 * native instances apart by an index taken from a shared counter. The constructor copies a weights
 * file from the app assets into internal storage when it is missing, then creates the native
 * instance at 8000 Hz mono with that file's path. processStream and destroy pass the same index,
 * and the native return codes are ignored.
 */
package com.solnetro.audio.libraries.dlls.audio_filters.rnnoise;

import android.content.Context;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class RNNoise {

    public static int instanceCounter = 0;
    public final int instanceIndex;

    static {
        System.loadLibrary("rnnoise");
    }

    public RNNoise(Context context) {
        int sampleRateInHertz = 8000;
        int channels = 1; // Mono
        // Reading and incrementing under the class lock gives concurrent constructors distinct
        // indexes, e.g. 0, 1, 2.
        synchronized (RNNoise.class) {
            this.instanceIndex = instanceCounter++;
        }
        File blobFile = new File(context.getFilesDir(), "weights_blob_v1.bin");
        // Once the copy exists, later instances reuse it.
        if (!blobFile.exists()) {
            // Copy file from assets if it doesn't exist
            try (InputStream inputStream = context.getAssets().open("weights_blob_v1.bin");
                 FileOutputStream outputStream = new FileOutputStream(blobFile)) {
                byte[] buffer = new byte[1024];
                int length;
                // read returns -1 at end of stream, which ends the loop.
                while ((length = inputStream.read(buffer)) > 0) {
                    outputStream.write(buffer, 0, length);
                }
            } catch (IOException e) {
                e.printStackTrace();
                // A partial copy is removed, so the next instance copies the weights again.
                blobFile.delete();
            }
        }

        // Runs even after a failed copy, so the native side then gets the path of a deleted file.
        createRNNoise(instanceIndex, sampleRateInHertz, channels, blobFile.getAbsolutePath());
    }

    /**
     * Samples are taken from index 0 up to length; call only between construction and destroy,
     * since all three use the same index.
     */
    public final void processStream(short[] input, int length) {
        processStreamRNNoise(instanceIndex, input, 0, length);
    }

    public final void destroy() {
        destroyRNNoise(instanceIndex);
    }

    private native int createRNNoise(int instance, int samplingRateHz, int channels, String weightsBlob);

    private native int processStreamRNNoise(int instanceIndex, short[] inputSamples, int offset, int length);

    private native int destroyRNNoise(int instanceIndex);
}
