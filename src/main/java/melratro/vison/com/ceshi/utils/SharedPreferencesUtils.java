/*
 * Keeps the plane's last location in five rotating slots in the preferences file "default_config".
 * The current slot, PLANE_INDEX, is static and reloaded from the file by each constructor, so all
 * instances share it. Saves write to keys suffixed with it, nextPlaneIndex moves it on, and
 * getAllLocation reads every filled slot.
 */
package melratro.vison.com.ceshi.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.valdelix.baselibrary.utils.LogUtils;
import com.ws.maplibrary.model.LngLat;

import java.util.ArrayList;
import java.util.List;

public class SharedPreferencesUtils {
    private static int PLANE_INDEX ;
    private static String SP_NAME = "default_config" ;

    private static String PLANE_INDEX_NAME = "planeIndex" ;
    private static String PLANE_LAST_LONGITUDE = "planeLongitude" ;
    private static String PLANE_LAST_LATITUDE = "planeLatitude" ;

    private static String SAVE_TIME = "saveTime" ;


    private SharedPreferences sharedPreferences;

    public SharedPreferencesUtils(Context context) {
        sharedPreferences = context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
        PLANE_INDEX = sharedPreferences.getInt(PLANE_INDEX_NAME, 0);
        LogUtils.i("PLANE_INDEX", PLANE_INDEX);
    }

    private double lastLongitude;
    private double lastLatitude;
    public boolean savePlaneLastLocation(double longitude, double latitude){
        lastLongitude = longitude;
        lastLatitude = latitude;
        SharedPreferences.Editor editor = sharedPreferences.edit();
        // SharedPreferences has no double type, so each coordinate is stored as its raw 64-bit
        // pattern under keys such as "planeLongitude3", giving an exact round trip.
        editor.putLong(PLANE_LAST_LONGITUDE+PLANE_INDEX, Double.doubleToRawLongBits(longitude));
        editor.putLong(PLANE_LAST_LATITUDE+PLANE_INDEX, Double.doubleToRawLongBits(latitude));

        editor.putLong(SAVE_TIME+PLANE_INDEX, System.currentTimeMillis());
        return editor.commit();
    }

    public double[] getPlaneLastLocation(){
        // A missing key gives bits 0, which decode to 0.0.
        long lonLong = sharedPreferences.getLong(PLANE_LAST_LONGITUDE+PLANE_INDEX, 0);
        double longitude = Double.longBitsToDouble(lonLong);
        long latLong = sharedPreferences.getLong(PLANE_LAST_LATITUDE+PLANE_INDEX, 0);
        double latitude = Double.longBitsToDouble(latLong);
        return new double[]{longitude,latitude};
    }


    /**
     * 切换到下一个保存位置(0-4循环)
     */
    public boolean nextPlaneIndex() {
        // Advances only after this instance saved a location with both coordinates nonzero; a new
        // instance has both at 0 and returns false.
        if (0 != lastLongitude && 0 != lastLatitude) {
            PLANE_INDEX ++ ;
            // Wraps past the last slot: index 4 steps to 5 and is reset to 0.
            if (PLANE_INDEX >=5) {
                PLANE_INDEX = 0 ;
            }
            LogUtils.i("nextPlaneIndex", PLANE_INDEX);
            SharedPreferences.Editor editor = sharedPreferences.edit();
            editor.putInt(PLANE_INDEX_NAME, PLANE_INDEX );
            return editor.commit();
        }
        return false;
    }


    public List<LngLat> getAllLocation() {
        List<LngLat> saveLngLatList = new ArrayList<>();
        for (int i = 0 ; i< 5 ; i++) {
           long lonLong = sharedPreferences.getLong(PLANE_LAST_LONGITUDE+i, 0);
           long latLong = sharedPreferences.getLong(PLANE_LAST_LATITUDE+i, 0);
            long saveTime = sharedPreferences.getLong(SAVE_TIME+i, 0);
           double longitude = Double.longBitsToDouble(lonLong);
           double latitude = Double.longBitsToDouble(latLong);
           // A slot counts as filled only when both stored bit patterns are nonzero; results come
           // in slot order 0 to 4, each with its save time.
           if (0 != lonLong && 0 != latLong ) {
               saveLngLatList.add(new LngLat(longitude,latitude, saveTime));
           }
        }
        return saveLngLatList;
    }


}
