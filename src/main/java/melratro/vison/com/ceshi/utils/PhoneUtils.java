/*
 * Decides from the lower-cased device manufacturer and model whether decoding is supported,
 * returning false only for listed model substrings under three manufacturers; every other device,
 * including the one named manufacturer with no exclusions, returns true.
 */
package melratro.vison.com.ceshi.utils;

import android.os.Build;

public class PhoneUtils {

    /**
     * 根据手机厂商和型号判断是否支持解码(不支持的话，返回false)
     * @return true 或false。
     */
    public static boolean decode(){
        String manufacturer = Build.MANUFACTURER.toLowerCase();
        String model = Build.MODEL.toLowerCase();
        // Manufacturer is matched by prefix and model by substring, so a listed code anywhere in
        // the model string excludes the device.
        if (manufacturer.startsWith("samsung")) {
            return !(model.contains("n900") || model.contains("g9200") ||
                    model.contains("g9208") || model.contains("g9209"));
        }else if (manufacturer.startsWith("motorola")) {
            return !(model.contains("xt1662") || model.contains("xt1581"));
        }else if (manufacturer.startsWith("sony")) {
            return true;
        }else if (manufacturer.startsWith("lenovo")) {
            return !model.contains("a3860");
        }

        return true;
    }


}
