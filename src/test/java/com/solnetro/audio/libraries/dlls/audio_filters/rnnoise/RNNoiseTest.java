/*
 * Tests RNNoise on a 160-sample signal whose first half is loud and second half quiet.
 * processStream changes the array in place, setting to zero the samples of frames that fall below
 * its gate level. The weights file is copied from the assets into the files dir when RNNoise is
 * first built, and a later RNNoise uses that copy, edits included.
 */
package com.solnetro.audio.libraries.dlls.audio_filters.rnnoise;

import static org.junit.Assert.assertArrayEquals;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class RNNoiseTest {
    private final Context app = RuntimeEnvironment.getApplication();

    /** Two 10 ms frames at 8 kHz: a loud one (RMS 1000) and a quiet one (RMS 100). */
    private static short[] loudThenQuiet() {
        short[] samples = new short[160];
        // Signs alternate with even or odd i, and the size depends on the half: i=0 gives 1000,
        // i=1 gives -1000, i=80 gives 100 and i=81 gives -100.
        for (int i = 0; i < 160; i++) samples[i] = (short) ((i % 2 == 0 ? 1 : -1) * (i < 80 ? 1000 : 100));
        return samples;
    }

    @Test
    public void quietFramesAreGated() {
        RNNoise noise = new RNNoise(app);
        short[] samples = loudThenQuiet();
        // Cloned before processing, because processStream overwrites samples.
        short[] expected = samples.clone();
        // The expected output keeps the loud frame unchanged and sets the quiet frame to zero.
        java.util.Arrays.fill(expected, 80, 160, (short) 0);
        noise.processStream(samples, samples.length);
        noise.destroy();
        assertArrayEquals(expected, samples);
    }

    @Test
    public void weightsAreCopiedFromAssetsOnce() throws Exception {
        // Building an RNNoise once creates the copy of the weights.
        new RNNoise(app).destroy();
        File weights = new File(app.getFilesDir(), "weights_blob_v1.bin");
        try (java.io.InputStream asset = app.getAssets().open("weights_blob_v1.bin")) {
            assertArrayEquals(asset.readAllBytes(), Files.readAllBytes(weights.toPath()));
        }

        // A gate level of 2000 in the copy: a new copy from assets would bring back 500.
        Files.write(weights.toPath(), new byte[] {(byte) 0xD0, 0x07, 0, 0});
        // This instance must read the edited file; the all-zero check below then shows that even
        // the loud frame fell under the gate.
        RNNoise strict = new RNNoise(app);
        short[] samples = loudThenQuiet();
        strict.processStream(samples, samples.length);
        strict.destroy();
        assertArrayEquals(new short[160], samples);
    }
}
