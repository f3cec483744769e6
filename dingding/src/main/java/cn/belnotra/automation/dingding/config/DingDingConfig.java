/*
 * Loads DingDing settings once, in the static initializer, from belnotra.properties on the
 * classpath into public static fields that the listener and helper read. The webhook URL, mobiles
 * and secret are read only when isSendDingDing parses as true.
 */
package cn.belnotra.automation.dingding.config;

import cn.hutool.core.io.IoUtil;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Properties;

public class DingDingConfig {
    private static final String PROPERTIES_DEFAULT = "belnotra.properties";
    public static boolean isSendDingDing;
    public static String dingDingWebhookUrl;
    public static String mobiles;
    public static String secret;
    public static Properties properties;

    static {
        init();
    }
    private static void init(){
        properties = new Properties();
        InputStreamReader inputStreamReader = null;
        try {
            InputStream propertiesIn = DingDingConfig.class.getClassLoader().getResourceAsStream(PROPERTIES_DEFAULT);
            // A missing file disables sending and leaves the other fields null.
            if(propertiesIn==null){
                isSendDingDing = false;
                return;
            }
            // Reading through a UTF-8 reader keeps non-ASCII values intact, whereas
            // Properties.load on a raw stream assumes ISO-8859-1.
            inputStreamReader = new InputStreamReader(propertiesIn, "UTF-8");
            properties.load(inputStreamReader);
            // parseBoolean yields false for an absent key or any value other than true, ignoring
            // case.
            isSendDingDing = Boolean.parseBoolean(properties.getProperty("isSendDingDing"));
            if(isSendDingDing){
                dingDingWebhookUrl = properties.getProperty("dingDingWebhookUrl");
                mobiles = properties.getProperty("mobiles");
                secret = properties.getProperty("secret");
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            IoUtil.close(inputStreamReader);
        }
    }
}
