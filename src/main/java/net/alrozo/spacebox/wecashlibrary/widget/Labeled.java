package net.alrozo.spacebox.wecashlibrary.widget;

import java.io.Serializable;

/**
 * 增加可显示文本的接口
 */
public interface Labeled extends Serializable {
    /**
     * 显示文案
     * @return 显示文案
     */
    String getLabel();
}
