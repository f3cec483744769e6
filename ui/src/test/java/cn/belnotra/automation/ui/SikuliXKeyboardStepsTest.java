/*
 * Drives the keyboard, clipboard, scrolling, popup and window steps against small Swing windows
 * and checks their effects through the components and the focused window. Keyboard steps act on
 * whatever holds focus, so each test first puts focus on a known component. Only the final
 * image-based part needs OpenCV natives, so that assumption is made just before it.
 */
package cn.belnotra.automation.ui;

import java.awt.KeyboardFocusManager;
import java.awt.Window;

import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;
import org.sikuli.script.Key;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

class SikuliXKeyboardStepsTest {

    static Window focusedWindow() {
        return KeyboardFocusManager.getCurrentKeyboardFocusManager().getFocusedWindow();
    }

    @Test
    void typesPastesCopiesAndMovesFocus() throws Exception {
        JTextField first = new JTextField(12);
        JTextField second = new JTextField("token", 12);
        // Centred text puts the word under the centre of the crop, where the double-click is
        // expected to land and select "token".
        second.setHorizontalAlignment(JTextField.CENTER);
        JFrame frame = SwingWindow.show(first, second);
        try {
            // Focus is set on the event thread and given time to settle, because the typing steps
            // go to the current focus owner.
            SwingUtilities.invokeAndWait(first::requestFocusInWindow);
            SikuliXExecutor.sleep(300);
            SikuliXExecutor.inputValue("hello 世界");
            assertEquals("hello 世界", first.getText());
            SikuliXExecutor.replaceInputValue("world");
            assertEquals("world", first.getText());
            // Selecting the text first is what makes the copy step return "world".
            SwingUtilities.invokeAndWait(first::selectAll);
            assertEquals("world", SikuliXExecutor.getInfoIntoClipboard());
            SikuliXExecutor.deleteInputValue();
            assertEquals("", first.getText());

            SikuliXExecutor.keyPress(Key.TAB);
            assertTrue(second.isFocusOwner());
            // With only two fields, moving focus once more cycles back to the first field.
            SikuliXExecutor.clickTab(1);
            assertTrue(first.isFocusOwner());

            // These steps are checked only for finishing without an exception.
            SikuliXExecutor.pageDown(1);
            SikuliXExecutor.pageUp(1);
            SikuliXExecutor.wheelDown(1);
            SikuliXExecutor.wheelUp(1);
            SikuliXExecutor.maxWindow(SikuliXExecutor.screen);

            SwingWindow.assumeOpenCvNatives();
            String secondImg = SwingWindow.crop(second);
            assertEquals("token", SikuliXExecutor.doubleClickGetInfoIntoClipboard(secondImg, 0.9f, 0, 0, false, 3));
            // A crop path that does not exist, with skip set, is expected to yield an empty string
            // rather than a failure.
            assertEquals("", SikuliXExecutor.doubleClickGetInfoIntoClipboard(secondImg + ".none.png", 0.9f, 0, 0, true, 1));
        } finally {
            SwingWindow.close(frame);
        }
    }

    @Test
    void popupShowsADialogAndCloseCurrentPageClosesTheActiveWindow() throws Exception {
        // The popup blocks until dismissed, so it runs on its own thread while this thread waits,
        // then presses ENTER to close it.
        Thread popup = new Thread(() -> SikuliXExecutor.popup("belnotra popup"));
        popup.start();
        SikuliXExecutor.sleep(1500);
        Window dialog = focusedWindow();
        assertTrue(dialog instanceof JDialog, String.valueOf(dialog));
        SikuliXExecutor.keyPress(Key.ENTER);
        // The join is bounded at 5 s, so a popup that stays open fails the assertion instead of
        // hanging the test.
        popup.join(5000);
        assertFalse(popup.isAlive());

        JFrame frame = SwingWindow.show(new JTextField(5));
        assertSame(frame, focusedWindow());
        SikuliXExecutor.closeCurrentPage();
        assertFalse(frame.isDisplayable());
    }
}
