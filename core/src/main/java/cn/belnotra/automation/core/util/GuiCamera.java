/*
 * Captures the whole primary screen with AWT Robot and saves it as an image file. The constructors
 * fix the output directory as a string ending with a separator. screenShot joins that string
 * directly with the file name and the format extension, and creates the last directory level if it
 * is missing.
 */
package cn.belnotra.automation.core.util;

import cn.hutool.core.util.StrUtil;
import cn.hutool.log.Log;
import cn.hutool.log.LogFactory;

import java.awt.Dimension;
import java.awt.Rectangle;
import java.awt.Robot;
import java.awt.Toolkit;
import java.awt.image.BufferedImage;
import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;

import javax.imageio.ImageIO;

import org.apiguardian.api.API;

/**
 * 屏幕截图工具
 *
 */
@API(status = API.Status.STABLE, since = "1.0")
public class GuiCamera {
   private static final Log log = LogFactory.get();
    private String filePath;
    private static String defaultFilePath = System.getProperty("user.dir") + File.separator;
    private static String DEFAULT_IMAGE_FORMAT = "png";

    /**
     * The pattern gives names like year-month-day_hour-minute-second_millis, so shots taken in the
     * same millisecond share a name.
     */
    public String getDateTime() {
        SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd_HH-mm-ss_SSS");
        return df.format(new Date());
    }

    /**
     * Read once when each instance is constructed, so the capture rectangle does not follow later
     * resolution changes.
     */
    Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();

    /**
     * 默认保存在当前工作目录下，生成时间为文件名的png文件
     */
    public GuiCamera() {
        filePath = defaultFilePath;
    }

    /**
     * 使用绝对路径，会生成时间戳为文件名的png文件，路径需以分隔符结尾
     *
     * @param absoluteFilePath
     */
    public GuiCamera(String absoluteFilePath) {
        filePath = absoluteFilePath;
    }

    /**
     * 相对路径时在当前工作目录下建立filePath目录，并生成时间为文件名的png文件保存在此目录下
     *
     * @param filePath
     * @param isAbsoluteFilePath true 以绝对路径保存文件false,以相对路径保存文件
     */
    public GuiCamera(String filePath, boolean isAbsoluteFilePath) {
        if (StrUtil.isNotBlank(filePath)) {
            // Example: with user.dir /work and filePath shots, a relative path gives /work/shots/.
            // An absolute path is used as given and must already end with a separator.
            this.filePath = isAbsoluteFilePath ? filePath : defaultFilePath + filePath + File.separator;
        } else {
            this.filePath = defaultFilePath;
        }
    }

    /**
     * 截图(以时间为文件名)
     *
     * @return filePath+fileName png图片的路径名称
     * @throws Exception
     */
    public String screenShot() throws Exception {
        String fileName = getDateTime();
        return screenShot(fileName, DEFAULT_IMAGE_FORMAT);
    }

    /**
     * 对整个屏幕截图
     *
     * @param fileName
     * @param imageFormat
     * @return 保存的图片路径名称
     * @throws Exception
     */
    public String screenShot(String fileName, String imageFormat) throws Exception {
        final File folder = new File(filePath);
        // mkdir creates only the last level, so the parent of filePath must already exist.
        if (!folder.isDirectory()) {
            // If there is no directory path create it
            folder.mkdir();
        }

        // 截取整个屏幕
        BufferedImage newImage = new Robot().createScreenCapture(
                new Rectangle(0, 0, (int) screenSize.getWidth(), (int) screenSize.getHeight()));

        // 保存图片的名称
        String newImageName = filePath + fileName + "." + imageFormat;
        File newImageFile = new File(newImageName);

        // 保存截图
        log.debug("Saving File ... {}", newImageName);
        // ImageIO.write returns false when no writer exists for imageFormat, and that case becomes
        // a RuntimeException.
        boolean isSucceed = ImageIO.write(newImage, imageFormat, newImageFile);
        if (!isSucceed) {
            throw new RuntimeException("写文件失败");
        }
        log.debug("Saving File Finished .");
        return newImageName;
    }
}
