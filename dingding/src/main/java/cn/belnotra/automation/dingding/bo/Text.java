/*
 * Holds message content as one string; Lombok @Data adds accessors, equals and toString.
 */
package cn.belnotra.automation.dingding.bo;

import lombok.Data;

/**
 * 文本消息内容
 */
@Data
public class Text {
    /**
     * 消息内容
     */
    private String content;

    public Text(String content) {
        this.content = content;
    }
}
