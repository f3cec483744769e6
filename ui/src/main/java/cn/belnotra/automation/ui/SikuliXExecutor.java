/*
 * Drives the desktop through SikuliX by finding images on one shared Screen and then clicking,
 * double-clicking, hovering or highlighting them. It also sends keyboard shortcuts and clipboard
 * pastes to whichever window has focus. Each image action calls findImgOnTheScreen, which returns
 * null instead of throwing when nothing matches. A miss then goes to imgNotFound, which either
 * fails the running JUnit test with a screenshot or logs and skips. All methods are static and
 * share the screen field, the default similarity and the skip-screenshot flag, so changing those
 * affects every later call.
 */
package cn.belnotra.automation.ui;

import cn.hutool.core.util.StrUtil;
import cn.hutool.log.Log;
import cn.hutool.log.LogFactory;
import cn.belnotra.automation.ui.util.SikulixScreenShot;

import java.awt.Toolkit;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.StringSelection;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.Assertions;
import org.sikuli.basics.Debug;
import org.sikuli.basics.Settings;
import org.sikuli.script.App;
import org.sikuli.script.Button;
import org.sikuli.script.FindFailed;
import org.sikuli.script.Key;
import org.sikuli.script.Pattern;
import org.sikuli.script.Region;
import org.sikuli.script.Screen;
import org.sikuli.script.Sikulix;

public class SikuliXExecutor {

    private static final Log log = LogFactory.get();

    // 图片未找到时，是否保存屏幕截图
    static boolean saveScreenShotWhenFail = false;

    // 默认匹配度
    static float similarNum = 0.75f;

    /**
     * Single Screen shared by every method here, so all clicks, key presses and captures go
     * through this one SikuliX object.
     */
    public static Screen screen = new Screen();

    static {
        // The auto-wait timeout applies only to SikuliX lookups made without an explicit time;
        // findImgOnTheScreen always passes its own waitSecond. Debug.on(0) sets SikuliX's debug
        // level to 0.
        screen.setAutoWaitTimeout(0.8);
        Debug.on(0);
    }

    /** 在显示屏上查找图片，如果找到点击图片 */
    public static void clickImg(String imgName) {
        // Chains into the four-argument overload, so the defaults are similarNum, no offset, no
        // skipping (a missing image fails the test) and a 5-second wait.
        clickImg(imgName, similarNum, 0, 0);
    }

    public static void clickImg(String imgName, float imgSimilar) {
        clickImg(imgName, imgSimilar, 0, 0, false, 5);
    }

    /** 在显示屏上查找图片，如果找到点击图片中心位置，根据偏移量调整点击的坐标位置 */
    public static void clickImg(String imgName, float imgSimilar, int xOffset, int yOffset) {
        clickImg(imgName, imgSimilar, xOffset, yOffset, false, 5);
    }

    /** 在显示屏上查找图片，如果找到点击图片中心位置，根据偏移量调整点击的坐标位置 */
    public static void clickImg(
            String imgName,
            float imgSimilar,
            int xOffset,
            int yOffset,
            Boolean allowSkip,
            int waitSecond) {
        // Region.click clicks the centre of the region, and the region was already shifted by the
        // offsets. A match centred at (100, 200) with offsets (10, -5) is therefore clicked at
        // (110, 195). A null allowSkip throws on unboxing once imgNotFound is reached.
        Region region = findImgOnTheScreen(imgName, imgSimilar, xOffset, yOffset, waitSecond);
        if (region != null) {
            region.click();
            log.info("click image name : {}", imgName);
        } else {
            imgNotFound(imgName, allowSkip);
        }
    }

    /** 判断图片是否存在，存在则为 true ，反之为 false */
    public static boolean exist(String imgName, float imgSimilar, int waitSecond) {
        // Never fails the test: a missing image just yields false, so callers can branch on
        // screens that may or may not appear.
        Region region = findImgOnTheScreen(imgName, imgSimilar, 0, 0, waitSecond);
        if (region != null) {
            log.info("匹配度 = {}，图片：{} 存在", imgSimilar, imgName);
            return true;
        }
        log.info("匹配度 = {}，图片：{} 不存在", imgSimilar, imgName);
        return false;
    }

    /** 断言图片是否存在，找到会高亮显示 */
    public static void AssertExist(String imgName, float imgSimilar, int waitSecond) {
        Region region = findImgOnTheScreen(imgName, imgSimilar, 0, 0, waitSecond);
        if (region != null) {
            region.highlight(0.5, "#43CD80");
            log.info("匹配度 = {}，图片：{} 存在", imgSimilar, imgName);
        } else {
            // Unlike exist, a missing image fails the test, because skipping is forced off.
            imgNotFound(imgName, false);
        }
    }

    /** 等到找不到图片为止 */
    public static void waitImgDisappear(String imgName, float imgSimilar, int waitSecond) {
        // WaitAfterHighlight is a global SikuliX setting, so it stays 0.5 for every later
        // highlight in the process.
        Settings.WaitAfterHighlight = 0.5;
        // Each pass waits up to one second for the image and then highlights it for 0.4 s, so
        // waitSecond counts attempts rather than exact seconds. With waitSecond 3, the image must
        // vanish within three passes.
        for (int i = 0; i < waitSecond; i++) {
            Region region = findImgOnTheScreen(imgName, imgSimilar, 0, 0, 1);
            if (region == null) {
                // Here "not found" is the success case, so skipping is forced on and the call only
                // logs a warning before returning.
                imgNotFound(imgName, true);
                return;
            }
            region.highlight(0.4, "#FFFF00");
            log.info("highlight image name : {}", imgName);
        }
        // Reached only if the image was present on every pass. A waitSecond of 0 or less fails at
        // once without looking.
        Assertions.fail("等待图片消失超时...");
    }

    /**
     * Central lookup for every image method: it waits up to waitSecond for the pattern at the
     * given similarity, then shifts the match by the offsets. FindFailed is swallowed, so callers
     * get null and decide through imgNotFound whether that ends the test.
     */
    private static Region findImgOnTheScreen(
            String imgName, float imgSimilar, int xOffset, int yOffset, int waitSecond) {
        // checkImgName only logs an empty name; the search still runs afterwards.
        checkImgName(imgName);
        log.info("匹配度 = {}，开始查找图片：{}", imgSimilar, imgName);
        Pattern pattern = new Pattern();
        Region region = null;
        try {
            region = screen.wait(pattern.setFilename(imgName).similar(imgSimilar), waitSecond).offset(xOffset, yOffset);
        } catch (FindFailed e) {
            // 未找到图片时返回 null
        }
        return region;
    }

    /** 在显示屏上查找图片，如果找到双击图片中心位置，根据偏移量调整点击的坐标位置 */
    public static void doubleClickImg(
            String imgName,
            float imgSimilar,
            int xOffset,
            int yOffset,
            Boolean allowSkip,
            int waitSecond) {
        Region region = findImgOnTheScreen(imgName, imgSimilar, xOffset, yOffset, waitSecond);
        if (region != null) {
            region.doubleClick();
        } else {
            imgNotFound(imgName, allowSkip);
        }
    }

    /** 在显示屏上等待图片出现 */
    public static void waitImg(
            String imgName, float imgSimilar, Boolean allowSkip, int waitSecond) {
        // The 400 ms pause comes before the wait, so the total delay can reach 0.4 s plus
        // waitSecond.
        sleep(400);
        Region region = findImgOnTheScreen(imgName, imgSimilar, 0, 0, waitSecond);
        if (region != null) {
            log.info("wait image name : {}", imgName);
        } else {
            imgNotFound(imgName, allowSkip);
        }
    }

    /**
     * 如果找到双击图片中心位置，根据偏移量调整点击的坐标位置， 并且将当前数据复制到粘贴板，再从粘贴板获取字符串
     *
     * @param imgName 图片名称
     * @return 获取到的字符串
     */
    public static String doubleClickGetInfoIntoClipboard(
            String imgName,
            float imgSimilar,
            int xOffset,
            int yOffset,
            Boolean allowSkip,
            int waitSecond) {
        Region region = findImgOnTheScreen(imgName, imgSimilar, xOffset, yOffset, waitSecond);
        if (region != null) {
            region.doubleClick();
        } else {
            imgNotFound(imgName, allowSkip);
            // Reached only when allowSkip is true; otherwise imgNotFound has already thrown.
            return "";
        }

        // Ctrl+C copies whatever the double-click selected in the focused window.
        screen.keyDown(Key.CTRL);
        screen.type("c");
        screen.keyUp(Key.CTRL);
        // Gives the target window time to copy before the clipboard is read.
        sleep(100);

        // 删除字符串左右两边的空格
        String clipboardText = App.getClipboard().trim();
        log.info("从页面获取数据 String from web : {}", clipboardText);
        return clipboardText;
    }

    /** 在显示屏上查找图片，如果找到高亮显示图片 */
    public static void highlight(String imgName, float imgSimilar, int waitSecond, int count) {
        // The image is searched once and then highlighted count times for one second each. If it
        // was not found, the first pass fails the test, so the loop never reaches a second
        // imgNotFound.
        Region region = findImgOnTheScreen(imgName, imgSimilar, 0, 0, waitSecond);
        for (int i = 0; i < count; i++) {
            if (region != null) {
                region.highlight(1.0);
                log.info("highlight image name : {}", imgName);
            } else {
                imgNotFound(imgName, false);
            }
        }
    }

    /** 在显示屏上查找图片，hover 图片中心位置 or 区域 */
    public static void mouseOver(String imgName, float imgSimilar, int waitSecond)
            throws FindFailed {
        // This short form passes allowSkip true, so a missing image is only logged, whereas the
        // short clickImg fails the test.
        mouseOver(imgName, imgSimilar, 0, 0, true, waitSecond);
    }

    /** 在显示屏上查找图片，hover 图片中心位置，根据偏移量调整点击的坐标位置 */
    public static void mouseOver(
            String imgName,
            float imgSimilar,
            int xOffset,
            int yOffset,
            Boolean allowSkip,
            int waitSecond)
            throws FindFailed {
        Region region = findImgOnTheScreen(imgName, imgSimilar, xOffset, yOffset, waitSecond);
        if (region != null) {
            // Moves the mouse to the centre of the offset region without clicking.
            region.mouseMove(region);
        } else {
            imgNotFound(imgName, allowSkip);
        }
    }

    public static void popup(String content) {
        Sikulix.popup(content);
    }

    private static void checkImgName(String imgName) {
        // Only logs; it neither throws nor stops the caller's search.
        if (StrUtil.isEmpty(imgName)) {
            log.error("imgName 不能为null");
        }
    }

    /**
     * Decides what a miss means. Without skipping, it saves a screenshot and throws the JUnit
     * assertion error, ending the test. With skipping, it saves a screenshot only when
     * saveScreenShotWhenFail is set, logs a warning and lets the caller continue.
     */
    private static void imgNotFound(String imgName, boolean allowSkip) {
        if (!allowSkip) {
            SikulixScreenShot.screenShot(screen);
            Assertions.fail("在显示屏上找不到匹配的图片：" + imgName);
        } else {
            if (saveScreenShotWhenFail) {
                SikulixScreenShot.screenShot(screen);
            }
            log.warn("在显示屏上找不到匹配的图片 {} , 自动跳过", imgName);
        }
    }

    public static void deleteInputValue() {
        // Ctrl+A then Delete clears whatever has keyboard focus, so the target field must already
        // be focused.
        screen.keyDown(Key.CTRL);
        screen.type("a");
        screen.keyUp(Key.CTRL);
        screen.type(Key.DELETE);
        log.info("delete input value");
    }

    public static void replaceInputValue(String newValue) {
        // Clearing first keeps the pasted text from merging with the old value; an empty newValue
        // just leaves the field cleared.
        deleteInputValue();
        inputValue(newValue);
        log.info("replace input value {}", newValue);
    }

    public static void inputValue(String inputValue) {
        // Null or empty input returns before touching the clipboard, so nothing is pasted.
        if (StrUtil.isEmpty(inputValue)) {
            log.info("inputValue value is empty");
            return;
        }

        // The text is placed on the system clipboard and pasted with Ctrl+V, replacing whatever
        // the clipboard held before.
        Clipboard clipboard = Toolkit.getDefaultToolkit().getSystemClipboard();
        // 构建字符串选择对象
        StringSelection text = new StringSelection(inputValue);
        // 把文本内容设置到系统剪贴板
        clipboard.setContents(text, null);

        // 使用 ctrl + v 粘贴
        screen.keyDown(Key.CTRL);
        screen.type("v");
        screen.keyUp(Key.CTRL);

        log.info("input value : {}", inputValue);
        sleep(100);
    }

    public static String getInfoIntoClipboard() {
        // Copies the current selection of the focused window; nothing is selected here, so the
        // caller must select the text first.
        screen.keyDown(Key.CTRL);
        screen.type("c");
        screen.keyUp(Key.CTRL);
        // Gives the target window time to copy before the clipboard is read.
        sleep(100);
        // 删除字符串左右两边的空格
        String clipboardText = App.getClipboard().trim();
        log.info("复制已选中的文案到粘贴板 : {}", clipboardText);
        return clipboardText;
    }

    /**
     * 让当前线程暂停指定的毫秒数。
     *
     * @param msecs 暂停时间ms
     */
    public static void sleep(int msecs) {
        try {
            TimeUnit.MILLISECONDS.sleep(msecs);
        } catch (InterruptedException e) {
            log.error("暂停被打断", e);
            // Restores the interrupt flag so code further up the stack can still see the
            // interruption; the pause is cut short, not retried.
            Thread.currentThread().interrupt();
        }
        log.debug("暂停 : {} 毫秒", msecs);
    }

    /** 关闭当前活动窗口 */
    public static void closeCurrentPage() {
        // Alt+F4 closes the window that has focus; the 1 s pause gives it time to close before the
        // next step.
        screen.keyDown(Key.ALT);
        screen.keyDown(Key.F4);
        screen.keyUp(Key.F4);
        screen.keyUp(Key.ALT);
        sleep(1000);
    }

    /** 鼠标滚轮向下滚 */
    public static void wheelDown(int wheelNum) throws FindFailed {
        // Scrolls wheelNum steps with the mouse over the screen, then waits 1 s before returning.
        screen.wheel(screen, Button.WHEEL_DOWN, wheelNum);
        sleep(1000);
    }

    /** 鼠标滚轮向上滚 */
    public static void wheelUp(int wheelNum) throws FindFailed {
        screen.wheel(screen, Button.WHEEL_UP, wheelNum);
        sleep(1000);
    }

    /** 翻页，向下翻页 */
    public static void pageDown(int downNum) {
        // Each press is followed by 400 ms, while pageUp and clickTab wait 200 ms. A count of 0 or
        // less sends nothing.
        for (int t = 1; t <= downNum; t++) {
            screen.type(Key.PAGE_DOWN);
            sleep(400);
        }
    }

    /** 翻页，向上翻页 */
    public static void pageUp(int upNum) {
        for (int t = 1; t <= upNum; t++) {
            screen.type(Key.PAGE_UP);
            sleep(200);
        }
    }

    /** TAB 键，点击 TAB 的次数 */
    public static void clickTab(int clickNum) {
        for (int t = 1; t <= clickNum; t++) {
            screen.type(Key.TAB);
            sleep(200);
        }
    }

    /**
     * 最大化指定的 Screen 所在的窗口
     *
     * @param touchScreen 目标 Screen
     */
    public static void maxWindow(Screen touchScreen) {
        // Win+Up maximizes the focused window on Windows; touchScreen only supplies the key
        // events.
        touchScreen.keyDown(Key.WIN);
        touchScreen.type(Key.UP);
        touchScreen.keyUp(Key.WIN);
    }

    public static void keyPress(String keyType) {
        keyPress(keyType, 1);
    }

    /** the keyType may be Key.ENTER, Key.TAB, Key.ESC ,Key.BACKSPACE .see more info which in Key Class */
    public static void keyPress(String keyType, int count) {
        // Sleeps 400 ms before and after the presses and 200 ms after each one, so
        // keyPress(Key.ENTER, 3) takes about 400 + 3 × 200 + 400 = 1400 ms. An empty keyType
        // returns after the first pause.
        sleep(400);
        if (StrUtil.isEmpty(keyType)) {
            log.error("keyType is null , when keyPress");
            return;
        }
        for (int t = 0; t < count; t++) {
            screen.type(keyType);
            sleep(200);
        }
        sleep(400);
    }
}
