/*
 * Checks that every SikuliX screenshot call bumps the shared counter by one and writes a PNG to
 * the default or given folder. A folder that does not exist is expected to be created, and the
 * saved image spans the full screen width.
 */
package cn.belnotra.automation.ui.util;

import java.io.File;
import java.nio.file.Path;

import javax.imageio.ImageIO;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.sikuli.script.Screen;

import static org.junit.jupiter.api.Assertions.assertEquals;

class SikulixScreenShotTest {

    @Test
    void writesNumberedPngsIntoDefaultOrGivenFolder(@TempDir Path tempDir) throws Exception {
        SikulixScreenShot.defaultDir = tempDir.toString();
        // The counter is static and shared with other tests, so expectations are taken relative to
        // its current value.
        int first = SikulixScreenShot.t;
        SikulixScreenShot.screenShot();
        SikulixScreenShot.screenShot(new Screen());
        File missing = tempDir.resolve("a/b").toFile();
        SikulixScreenShot.screenShot(new Screen(), missing.getPath());

        assertEquals(first + 3, SikulixScreenShot.t);
        // Two PNGs plus the created "a" folder.
        assertEquals(3, tempDir.toFile().list().length);
        File[] nested = missing.listFiles();
        assertEquals(1, nested.length);
        // The third call carries the suffix first + 2.
        assertEquals(true, nested[0].getName().endsWith("_" + (first + 2) + ".png"));
        assertEquals(new Screen().w, ImageIO.read(nested[0]).getWidth());
    }
}
