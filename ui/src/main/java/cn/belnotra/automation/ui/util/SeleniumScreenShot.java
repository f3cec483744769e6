/*
 * Saves a WebDriver screenshot under dir/logs, naming it with a second-resolution timestamp and a
 * static counter so that shots taken in the same second stay distinct. For example, with t at 3
 * the file is dir/logs/se<timestamp>_3.png.
 */
package cn.belnotra.automation.ui.util;

import cn.hutool.log.Log;
import cn.hutool.log.LogFactory;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.apache.commons.io.FileUtils;
import org.openqa.selenium.OutputType;
import org.openqa.selenium.TakesScreenshot;
import org.openqa.selenium.WebDriver;

public class SeleniumScreenShot {

    private static final Log log = LogFactory.get();

    public static int t = 1;

    public static String getDateTime() {
        SimpleDateFormat df = new SimpleDateFormat("yyyyMMdd_HHmmss");// 设置日期格式
        return df.format(new Date());
    }

    /**
     * @param dir 绝对路径
     */
    public static void screenShot(WebDriver driver, String dir) throws IOException {
        // 这个类实现了 TakesScreenshot 接口
        File screenShot = ((TakesScreenshot) driver).getScreenshotAs(OutputType.FILE);
        // 将带有截图信息的文件保存到本地文件夹，并命名文件
        String fileName = dir + "/logs/se" + getDateTime() + "_" + t + ".png";
        //copy截图文件到指定文件，避免被清空
        FileUtils.copyFile(screenShot, new File(fileName));

        // t advances only after the copy succeeds; a failed copy throws IOException to the caller.
        t++;
        log.debug("保存截图：" + fileName);
    }
}
