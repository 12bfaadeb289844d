/*
 * Keeps the app's chosen display language as an int type in ACache and applies it by rewriting the
 * locale in the context's Resources configuration. getLocaleByType maps each type to a Locale and
 * is the shared step behind both applying a type and comparing it with the current resources.
 * toSetLanguage compares the two, applies the type only when they differ, always stores it, then
 * tells the listener whether a change happened. setLocale(Context) reapplies the stored type
 * later.
 */
package melratro.vison.com.ceshi.utils;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;
import android.os.LocaleList;
import android.support.annotation.RequiresApi;
import android.util.DisplayMetrics;
import android.webkit.WebView;

import java.util.Locale;

public class LanguageUtils {

    /**
     * Cache key under which the chosen language type is stored.
     */
    private static final String LOCALE_LANGUAGE = "lm_locale_language";

    /**
     * Language type codes stored in the cache and passed as languageType; DEFAULT follows the
     * system locale instead of naming one.
     */
    public static final int DEFAULT = 0;
    public static final int ENGLISH = 1;
    public static final int CHINESE = 2;
    public static final int JAPANESE = 3;
    public static final int FRENCH = 4;
    public static final int GERMAN = 5;
    public static final int ITALIAN = 6;
    public static final int SPANISH = 7;

    public interface AffirmListener {
         /**
          * isRefresh is true only when this call actually changed the resource locale.
          */
         void onAffirm(boolean isRefresh);
    }

    /**
     * 设置应用语言
     * @param context 上下文
     * @param languageType 语言类型
     */
    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public static void toSetLanguage(Activity context, int languageType, AffirmListener affirmListener) {
        // The type is stored in both branches, so choosing the language already in use still
        // records it; the listener must not be null.
        if (!isSameLanguage(context, languageType)) {
            setLocale(context, languageType);
            putLanguageType(context, languageType);
            affirmListener.onAffirm(true);
        } else {
            putLanguageType(context, languageType);
            affirmListener.onAffirm(false);
        }
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public static void setLocale(Context context) {
        int languageType = getLanguageType(context);
        setLocale(context, languageType);
    }

    /**
     * 设置语言类型
     */
    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public static void setLocale(Context context, int languageType) {
        // A WebView is created and destroyed at once, before the configuration is changed, so its
        // creation does not come after the new locale is applied.
        new WebView(context).destroy();
        Resources resources = context.getResources();
        DisplayMetrics dm = resources.getDisplayMetrics();
        Configuration configuration = resources.getConfiguration();
        Locale locale = getLocaleByType(context, languageType);
        configuration.setLocale(locale);
        // Updates the shared Resources in place, so strings loaded from this context afterwards
        // use the new locale.
        resources.updateConfiguration(configuration, dm);
    }

    /**
     * 根据languageType获取Locale
     */
    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    private static Locale getLocaleByType(Context context, int languageType) {
        // English is the starting value, so any type outside 0 to 7 yields English.
        Locale locale = Locale.ENGLISH;
        switch (languageType) {
            case DEFAULT:
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    // From Android N the first entry of the system locale list is used; older
                    // versions use the single default locale.
                    locale = LocaleList.getDefault().get(0);
                } else {
                    locale = Locale.getDefault();
                }
                break;
            case ENGLISH:
                locale = Locale.ENGLISH;
                break;
            case CHINESE:
                // CHINESE maps to the China locale, zh_CN; SPANISH has no Locale constant and is
                // built from the tag "es".
                locale = Locale.CHINA;
                break;
            case JAPANESE:
                locale = Locale.JAPANESE;
                break;
            case FRENCH:
                locale = Locale.FRANCE;
                break;
            case GERMAN:
                locale = Locale.GERMAN;
                break;
            case ITALIAN:
                locale = Locale.ITALIAN;
                break;
            case SPANISH:
                locale = Locale.forLanguageTag("es");
                break;
        }
        return locale;
    }

    public static int getLanguageType(Context context) {
        // The stored value is cast to int, with 0, the DEFAULT code, passed as the second
        // argument.
        return (int) ACache.get(context).getAsObject(LOCALE_LANGUAGE, 0);
    }

    public static void putLanguageType(Context context, int languageType) {
        ACache.get(context).put(LOCALE_LANGUAGE, languageType);

    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public static boolean isSameLanguage(Context context, int languageType) {
        Locale newLocale = getLocaleByType(context, languageType);
        Resources resources = context.getResources();
        Configuration configuration = resources.getConfiguration();
        // Compares the whole locale, country included: a current zh_TW locale against CHINESE
        // (zh_CN) counts as different.
        return configuration.locale.equals(newLocale);
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public static boolean isSameLanguage(Context context) {
        int languageType = getLanguageType(context);
        return isSameLanguage(context, languageType);
    }

    /**
     * Decided from the stored type and the system locale, not from the current resources: DEFAULT
     * checks whether the system language contains "zh", CHINESE is always true and every other
     * type is false.
     */
    public static boolean isChinese(Context context){
        boolean isChinese = false;
        int languageType = getLanguageType(context);
        if (languageType == DEFAULT) {
            //跟随系统
            Locale locale;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                locale = LocaleList.getDefault().get(0);
            } else {
                locale = Locale.getDefault();
            }
            isChinese = locale.getLanguage().contains("zh");
        } else if (languageType == CHINESE) {
            isChinese = true;
        }
        return isChinese;
    }

}
