/*
 * Records the screen for about two seconds and checks with ffprobe that the file has a readable
 * duration above 0.5 s. ffprobe must be on the PATH; a non-zero exit fails the test.
 */
package cn.belnotra.automation.ui.util;

import java.io.File;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

class ScreenCaptureVideoTest {

    @Test
    void startThenStopLeavesAPlayableRecording(@TempDir Path tempDir) throws Exception {
        File video = tempDir.resolve("record.flv").toFile();
        ScreenCaptureVideo.start(video.getPath());
        Thread.sleep(2000);
        ScreenCaptureVideo.stop();

        Process probe = new ProcessBuilder("ffprobe", "-v", "error", "-show_entries", "format=duration", "-of", "csv=p=0",
                video.getPath()).start();
        String duration = new String(probe.getInputStream().readAllBytes()).trim();
        assertEquals(0, probe.waitFor());
        // The 0.5 s threshold leaves slack below the 2 s sleep for start-up and shutdown delays.
        assertTrue(Double.parseDouble(duration) > 0.5, duration);
    }
}
