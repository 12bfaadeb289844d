/*
 * Fourteen constants: glasses, two mouths, three noses and seven caps, plus no.
 */
package melratro.vison.com.ceshi.mode;

/**
 * 人脸饰品类型，no 为不显示。
 */
public enum OrnamentType {
    no, glasses, mouth1, mouth2, nose1, nose2, nose3, cap1, cap2, cap3, cap4, cap5, cap6, cap7
}
