/*
 * Base for UI tests. Loading the class adds an image folder to the SikuliX image path, and the
 * JUnit AfterAll hook quits the shared WebDriver once a test class finishes.
 */
package cn.belnotra.automation.ui;

import cn.hutool.log.Log;
import cn.hutool.log.LogFactory;

import io.qameta.allure.Step;

import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.AfterAll;
import org.openqa.selenium.WebDriver;
import org.sikuli.script.ImagePath;

/** Web 基础公共类 */
public class UIBase {

    private static final Log log = LogFactory.get();

    public static WebDriver driver;

    static {
        String rootPath = "cn.belnotra.automation.ui.SikuliXExecutor";
        String imgPath = rootPath + "/browserStatus";
        // The added entry is this string with "/browserStatus" appended.
        ImagePath.add(imgPath);
    }

    @Step
    @AfterAll
    public static void quit() {
        try {
            TimeUnit.SECONDS.sleep(2);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        log.info("用例执行结束，关闭浏览器");
        // driver must have been assigned by a caller before this hook runs.
        driver.quit();
    }
}
