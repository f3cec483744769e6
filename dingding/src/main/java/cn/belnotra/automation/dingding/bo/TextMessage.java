/*
 * JSON body of a DingDing text message: the constructor wraps the content in a Text and the
 * mobiles in an At, with msgtype left as text.
 */
package cn.belnotra.automation.dingding.bo;

import java.util.List;

import lombok.Data;

@Data
public class TextMessage {
    /**
     * 消息类型，此消息为text
     */
    private String msgtype = "text";

    /**
     * 文本内容
     */
    private Text text;

    /**
     * 群成员at相关信息
     */
    private At at;

    public TextMessage(String content, List<String> atMobiles) {
        this.text = new Text(content);
        this.at = new At(atMobiles);
    }
}
