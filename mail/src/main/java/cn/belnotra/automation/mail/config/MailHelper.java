/*
 * Sends HTML mail through Hutool using the settings MailConfig loaded. The static constants copy
 * MailConfig's fields when this class initializes, so later changes to MailConfig are not seen.
 * Each instance builds a MailAccount from those constants, and sendMail delivers to the
 * deduplicated recipient list parsed from mailTo. isSendMail is only exposed for callers; nothing
 * here checks it before sending.
 */
package cn.belnotra.automation.mail.config;

import cn.hutool.core.util.CharsetUtil;
import cn.hutool.extra.mail.MailAccount;
import cn.hutool.extra.mail.MailUtil;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import javax.mail.MessagingException;

/**
 * 发送邮件
 */
public class MailHelper {

    public static final boolean isSendMail = MailConfig.isSendMail;
    private static final String HOST = MailConfig.host; // 邮件服务器
    private static final Integer PORT = MailConfig.port;
    private static final String USERNAME = MailConfig.userName; // 账号
    private static final String PASSWORD = MailConfig.passWord; // 邮箱授权码
    private static final String EMAIL_FROM = MailConfig.emailForm; // 邮件发送人
    private static final String EMAIL_TO = MailConfig.emailTo; // 邮件接收人
    private static final String TIMEOUT = MailConfig.timeout; // 超时时间

    /**
     * Each instance builds its own account.
     */
    private MailAccount mailSender = createMailSender();

    private static MailAccount createMailSender() {
        MailAccount account = new MailAccount();

        account.setHost(HOST);
        account.setPort(PORT);
        account.setFrom(EMAIL_FROM);
        account.setUser(USERNAME);
        account.setPass(PASSWORD);
        account.setCharset(CharsetUtil.CHARSET_UTF_8);
        // mailTimeout must be a whole number; if it is absent, the mail library's default is kept.
        if (TIMEOUT != null) {
            account.setTimeout(Integer.parseInt(TIMEOUT));
        }
        // Authentication is always requested, so USERNAME and PASSWORD are used to log in to HOST.
        account.setAuth(true);
        account.setDebug(false);

        return account;
    }


    /**
     * 发送邮件
     */
    public void sendMail(String subject, String mailHtml) throws MessagingException, UnsupportedEncodingException {
        // The true flag marks the body as HTML, and the empty File array means no attachments.
        // Recipients are recomputed from EMAIL_TO on each call.
        MailUtil.send(mailSender, getEmailTo(), subject, mailHtml, true, new File[0]);
    }

    /**
     * 获取收件人列表
     */
    private List<String> getEmailTo(){
        String[] emailArray = EMAIL_TO.split(",");
        return Arrays.asList(emailArray).stream()
                .distinct()
                .filter(str -> str.length() > 0)
                .filter(str -> str.indexOf(".") > 0)
                .collect(Collectors.toList());
    }

}
