/*
 * Single-method callback that passes an integer value keyed by an integer tag.
 */
package melratro.vison.com.ceshi.listener;

/**
 * 设置界面数据传递接口
 */
public interface SettingDataLister {
    void setData(int tag, int value);
}
