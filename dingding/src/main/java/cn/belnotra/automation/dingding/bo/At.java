/*
 * Holds the @-mention part of a DingDing text message: the mobiles to mention and whether to
 * mention everyone.
 */
package cn.belnotra.automation.dingding.bo;

import java.util.List;

import lombok.Data;

/**
 * 群成员at相关信息
 */
@Data
public class At {
    /**
     * 指定要at的人员手机号
     */
    private List<String> atMobiles;

    /**
     * 是否全部at，默认为false
     */
    private boolean isAtAll = false;

    public At(List<String> atMobiles) {
        this.atMobiles = atMobiles;
    }
}
