/*
 * Shows components in a fixed-size Swing frame, saves on-screen crops of them as PNGs to search
 * for, and disposes frames. show must have returned, and the component must be visible, before
 * crop is called, because the crop reads live pixels from the screen.
 */
package cn.belnotra.automation.ui;

import java.awt.Component;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.Rectangle;
import java.awt.Robot;
import java.io.File;
import java.nio.file.Files;

import javax.imageio.ImageIO;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.SwingUtilities;
import javax.swing.WindowConstants;

import static org.junit.jupiter.api.Assumptions.assumeTrue;

/**
 * A small Swing window shown on the test display, and crops of it saved as the images to find.
 */
class SwingWindow {

    static void assumeOpenCvNatives() {
        assumeTrue("amd64".equals(System.getProperty("os.arch")), "SikuliX 2.0.5 ships OpenCV natives for linux x86_64 only");
    }

    static JFrame show(JComponent... components) throws Exception {
        // A one-element array lets the lambda on the event thread hand the frame back to the
        // caller.
        JFrame[] frame = new JFrame[1];
        SwingUtilities.invokeAndWait(() -> {
            frame[0] = new JFrame("belnotra-test");
            frame[0].setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
            frame[0].setLayout(new FlowLayout());
            for (JComponent component : components) {
                component.setFont(new Font(Font.SANS_SERIF, Font.BOLD, 28));
                frame[0].add(component);
            }
            // Fixed bounds keep the window away from the top-left corner that tests move the
            // pointer to.
            frame[0].setBounds(100, 100, 700, 400);
            frame[0].setVisible(true);
            frame[0].toFront();
        });
        // Gives the window time to be painted before callers crop it or search the screen for it.
        Thread.sleep(800);
        return frame[0];
    }

    static String crop(Component component) throws Exception {
        // getLocationOnScreen needs a showing component; the rectangle is in screen coordinates,
        // matching what Robot captures.
        Rectangle area = new Rectangle(component.getLocationOnScreen(), component.getSize());
        // Each call writes a new temp file.
        File png = Files.createTempFile("crop", ".png").toFile();
        ImageIO.write(new Robot().createScreenCapture(area), "png", png);
        return png.getAbsolutePath();
    }

    static void close(JFrame frame) throws Exception {
        SwingUtilities.invokeAndWait(frame::dispose);
    }
}
