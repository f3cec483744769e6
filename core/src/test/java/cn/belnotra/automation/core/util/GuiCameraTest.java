/*
 * Checks that GuiCamera screenshots land in the expected folder as timestamp-named PNGs as wide as
 * the screen, for the default, relative and absolute folders, and that an unknown image format
 * fails.
 */
package cn.belnotra.automation.core.util;

import java.io.File;
import java.nio.file.Path;

import javax.imageio.ImageIO;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

class GuiCameraTest {

    static File assertWholeScreenPng(String path, File expectedFolder) throws Exception {
        File file = new File(path);
        assertEquals(expectedFolder.getCanonicalFile(), file.getParentFile().getCanonicalFile());
        // Names are a four-digit year, month and day, then hour, minute and second, then three
        // more digits, joined by dashes and underscores.
        assertTrue(file.getName().matches("\\d{4}-\\d\\d-\\d\\d_\\d\\d-\\d\\d-\\d\\d_\\d{3}\\.png"), file.getName());
        assertEquals(new GuiCamera().screenSize.width, ImageIO.read(file).getWidth());
        return file;
    }

    @Test
    void savesWholeScreenIntoWorkingRelativeOrAbsoluteFolder(@TempDir Path tempDir) throws Exception {
        File workDir = new File(System.getProperty("user.dir"));
        // The default folder is the working directory; the file is then deleted, and delete()
        // returning false fails the test.
        assertTrue(assertWholeScreenPng(new GuiCamera().screenShot(), workDir).delete());

        // A relative folder is resolved against the working directory, not the temp dir.
        File relative = new File(workDir, "target/gui-camera");
        assertWholeScreenPng(new GuiCamera("target/gui-camera", false).screenShot(), relative);

        String absolute = tempDir + File.separator;
        assertWholeScreenPng(new GuiCamera(absolute).screenShot(), tempDir.toFile());
        assertWholeScreenPng(new GuiCamera(absolute, true).screenShot(), tempDir.toFile());
    }

    @Test
    void unknownImageFormatFailsToWrite(@TempDir Path tempDir) {
        GuiCamera camera = new GuiCamera(tempDir + File.separator);
        assertEquals("写文件失败", assertThrows(RuntimeException.class, () -> camera.screenShot("shot", "nosuchformat")).getMessage());
    }
}
