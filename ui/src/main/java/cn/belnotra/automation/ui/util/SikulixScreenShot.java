/*
 * Captures the whole SikuliX screen and writes it as a PNG named with a timestamp and a static
 * counter into a directory, which defaults to the working directory. The overloads chain into the
 * three-argument form, which creates the directory if it is missing. That form reports failures
 * instead of throwing: an unusable directory is logged, and a write error's stack trace is
 * printed.
 */
package cn.belnotra.automation.ui.util;

import cn.hutool.log.Log;
import cn.hutool.log.LogFactory;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

import javax.imageio.ImageIO;

import org.sikuli.script.Screen;
import org.sikuli.script.ScreenImage;

public class SikulixScreenShot {

    private static final Log log = LogFactory.get();

    public static int t = 1;

    public static String defaultDir = System.getProperty("user.dir");

    // 时间格式化
    public static String getDateTime() {
        SimpleDateFormat df = new SimpleDateFormat("yyyyMMdd_HHmmss");// 设置日期格式
        return df.format(new Date());
    }

    /** 使用Sikulix截图的方法 */
    public static void screenShot() {
        // new Screen() refers to the primary screen.
        Screen captureScreen = new Screen();
        screenShot(captureScreen);
    }

    /** 使用Sikulix截图的方法 */
    public static void screenShot(Screen captureScreen) {
        screenShot(captureScreen, defaultDir);
    }

    /**
     * @param dir 绝对路径
     */
    public static void screenShot(Screen captureScreen, String dir) {
        ScreenImage simg = captureScreen.getScreen().capture();
        try {
            BufferedImage image = simg.getImage();
            String fileName = dir + File.separator + getDateTime() + "_" + t + ".png";
            File file = new File(fileName);
            File parentDir = file.getParentFile();
            // The parent is dir itself; t advances only when the file is written, so a failed
            // attempt reuses the same number.
            if (parentDir.isDirectory() || parentDir.mkdirs()) {
                // write file
                ImageIO.write(image, "png", file);
                t++;
                log.debug("保存截图：" + fileName);
            } else {
                log.error("保存截图失败：" + fileName);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
