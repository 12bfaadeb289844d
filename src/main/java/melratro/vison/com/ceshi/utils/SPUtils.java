package melratro.vison.com.ceshi.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.valdelix.baselibrary.utils.AppUtils;

/**
 * SharedPreferences "sp_utils" of the application context (looked up on each call, so a new
 * Application is always the one used).
 */
public class SPUtils {

    private static final SPUtils instance = new SPUtils();

    public static SPUtils getInstance() {
        return instance;
    }

    private SharedPreferences sp() {
        return AppUtils.getContext().getSharedPreferences("sp_utils", Context.MODE_PRIVATE);
    }

    public void clear() {
        sp().edit().clear().apply();
    }

    public void put(String key, int value) {
        sp().edit().putInt(key, value).apply();
    }

    public int getInt(String key, int defValue) {
        return sp().getInt(key, defValue);
    }
}
