/*
 * Exercises the image-based SikuliX steps against a real Swing button shown on the test display:
 * clicking, double-clicking, hovering, waiting, asserting, highlighting and checking for an image.
 * The setup crops the button into a PNG to search for and writes a seeded noise image to serve as
 * an image that should never match. It also points screenshots at a temp folder so the failure
 * test can count them. The static click log is shared by every test and cleared where counts
 * matter.
 */
package cn.belnotra.automation.ui;

import cn.belnotra.automation.ui.util.SikulixScreenShot;

import java.awt.MouseInfo;
import java.awt.Point;
import java.awt.Robot;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import javax.imageio.ImageIO;
import javax.swing.JButton;
import javax.swing.JFrame;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.opentest4j.AssertionFailedError;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

class SikuliXImageStepsTest {
    /**
     * Receives the click count of every mouseClicked event on the button; static because the
     * listener is attached once in the static setup.
     */
    static final List<Integer> clicks = new ArrayList<>();
    static JButton button = new JButton("Belnotra 42");
    static JFrame frame;
    static String buttonImg;
    static String missingImg;

    @BeforeAll
    static void showWindow(@TempDir Path tempDir) throws Exception {
        // Assumption failures in a static @BeforeAll skip the whole class, so no window is shown
        // on unsupported architectures.
        SwingWindow.assumeOpenCvNatives();
        button.addMouseListener(new MouseAdapter() {
            @Override
            public void mouseClicked(MouseEvent e) {
                clicks.add(e.getClickCount());
            }
        });
        frame = SwingWindow.show(button);
        buttonImg = SwingWindow.crop(button);
        // Fixed seed 7 gives the same 60x40 noise on every run, so the "missing" image is
        // reproducible.
        BufferedImage noise = new BufferedImage(60, 40, BufferedImage.TYPE_INT_RGB);
        Random random = new Random(7);
        for (int x = 0; x < 60; x++) {
            for (int y = 0; y < 40; y++) {
                noise.setRGB(x, y, random.nextInt());
            }
        }
        missingImg = tempDir.resolve("missing.png").toString();
        ImageIO.write(noise, "png", new File(missingImg));
        // Failed non-skipped lookups save screenshots here, and
        // missingImageFailsWithScreenshotUnlessSkipped counts the files in this folder.
        SikulixScreenShot.defaultDir = tempDir.resolve("shots").toString();
    }

    @AfterAll
    static void closeWindow() throws Exception {
        if (frame != null) {
            SwingWindow.close(frame);
        }
    }

    @Test
    void clicksHoversAndFindsTheImage() throws Exception {
        clicks.clear();
        SikuliXExecutor.clickImg(buttonImg);
        SikuliXExecutor.sleep(1000);
        SikuliXExecutor.doubleClickImg(buttonImg, 0.9f, 0, 0, false, 3);
        Thread.sleep(500);
        // One click gives a single event with count 1; a double click gives two events with counts
        // 1 then 2, hence [1, 1, 2].
        assertEquals(List.of(1, 1, 2), clicks);

        // The frame starts at (100, 100), so (20, 20) is outside the button, and the later check
        // only passes if mouseOver moved the pointer.
        new Robot().mouseMove(20, 20);
        SikuliXExecutor.mouseOver(buttonImg, 0.9f, 3);
        Point pointer = MouseInfo.getPointerInfo().getLocation();
        // contains takes component coordinates, so the screen position of the pointer is shifted
        // by the button's on-screen origin.
        assertTrue(button.contains(pointer.x - button.getLocationOnScreen().x, pointer.y - button.getLocationOnScreen().y));

        SikuliXExecutor.waitImg(buttonImg, 0.9f, false, 3);
        SikuliXExecutor.AssertExist(buttonImg, 0.9f, 3);
        SikuliXExecutor.highlight(buttonImg, 0.9f, 3, 1);
        assertTrue(SikuliXExecutor.exist(buttonImg, 0.9f, 3));
        assertFalse(SikuliXExecutor.exist(missingImg, 0.9f, 1));
    }

    @Test
    void missingImageFailsWithScreenshotUnlessSkipped() {
        File shots = new File(SikulixScreenShot.defaultDir);
        // Skip is true for both of these calls, so they must return quietly and write no
        // screenshot.
        SikuliXExecutor.clickImg(missingImg, 0.9f, 0, 0, true, 1);
        SikuliXExecutor.waitImg(missingImg, 0.9f, true, 1);
        // The folder is only created by a failing non-skipped lookup, so it must not exist yet.
        assertFalse(shots.exists());

        AssertionFailedError error = assertThrows(AssertionFailedError.class, () -> SikuliXExecutor.clickImg(missingImg, 0.9f, 0, 0, false, 1));
        assertEquals("在显示屏上找不到匹配的图片：" + missingImg, error.getMessage());
        assertThrows(AssertionFailedError.class, () -> SikuliXExecutor.AssertExist(missingImg, 0.9f, 1));
        // One screenshot from the failed clickImg and one from the failed AssertExist.
        assertEquals(2, shots.list().length);
    }

    @Test
    void waitImgDisappearReturnsOnceTheWindowIsGoneAndFailsOnTimeout() throws Exception {
        // The button is still on screen, so waiting for it to disappear must time out with this
        // message.
        assertEquals("等待图片消失超时...", assertThrows(AssertionFailedError.class, () -> SikuliXExecutor.waitImgDisappear(buttonImg, 0.9f, 1)).getMessage());
        JFrame other = SwingWindow.show(new JButton("Vanish"));
        String otherImg = SwingWindow.crop(other.getContentPane().getComponent(0));
        // Disposes the second window after 1.5 s, while the main thread is already waiting for it
        // to vanish.
        new Thread(() -> {
            SikuliXExecutor.sleep(1500);
            other.dispose();
        }).start();
        SikuliXExecutor.waitImgDisappear(otherImg, 0.9f, 10);
        assertFalse(other.isDisplayable());
    }
}
