/*
 * Loads mail settings once, when the class is first initialized, from belnotra.properties on the
 * classpath into public static fields that other classes read. If the resource is absent, sending
 * is turned off. If isSendMail is not "true" (case ignored), the connection fields stay null. The
 * port falls back to 25 when mailPort is missing.
 */
package cn.belnotra.automation.mail.config;

import cn.hutool.core.io.IoUtil;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Properties;

/**
 * 邮件配置类
 */
public class MailConfig {

    private static final String PROPERTIES_DEFAULT= "belnotra.properties";
    public static boolean isSendMail;
    public static String host;
    public static Integer port;
    public static String userName;
    public static String passWord;
    public static String emailForm;
    public static String emailTo;
    public static String timeout;
    public static String subject;
    public static Properties properties;

    static {
        // Runs once per class loader before any static field can be read, so readers such as
        // MailHelper see the loaded values.
        init();
    }

    private static void init() {
        properties = new Properties();
        InputStreamReader inputStreamReader = null;
        try{
            // 读取配置文件
            InputStream propertiesIn = MailConfig.class.getClassLoader().getResourceAsStream(PROPERTIES_DEFAULT);
            // A missing resource is not an error here: sending is disabled and every other field
            // stays null.
            if (propertiesIn == null) {
                isSendMail = false;
                return;
            }
            // A UTF-8 reader is used because Properties.load(InputStream) decodes as ISO-8859-1,
            // and values such as a Chinese subject would come out garbled.
            inputStreamReader = new InputStreamReader(propertiesIn, "UTF-8");
            properties.load(inputStreamReader);

            isSendMail = Boolean.parseBoolean(properties.getProperty("isSendMail"));
            if (isSendMail) {
                host = properties.getProperty("mailHost");
                userName = properties.getProperty("mailUsername");
                passWord = properties.getProperty("mailPassword");
                emailForm = properties.getProperty("mailFrom");
                emailTo = properties.getProperty("mailTo");
                timeout = properties.getProperty("mailTimeout");
                subject = properties.getProperty("subject");

                String mailPort = properties.getProperty("mailPort");
                // No mailPort gives 25, and "465" gives 465. A non-numeric value throws
                // NumberFormatException, which the IOException handler does not catch.
                if (mailPort == null) port = 25;
                else port = Integer.parseInt(mailPort);
            }
        } catch(IOException e){
            e.printStackTrace();
        } finally {
            // Runs on every path, including the early return when the reader is still null, which
            // IoUtil.close accepts. Closing the reader also closes the underlying stream.
            IoUtil.close(inputStreamReader);
        }
    }
}
