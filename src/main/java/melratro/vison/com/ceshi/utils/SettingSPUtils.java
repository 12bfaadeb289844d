/*
 * Stores flight settings as typed values in the private preferences file "fly_param", one getter
 * and setter pair per key. Altitude, distance and a novice flag exist in three parallel sets,
 * unprefixed, L_ and V_, each read with the same defaults; return height, the reverse and VR flags
 * and the plane's last angle, longitude and latitude stand alone. Every setter writes through its
 * own editor with commit, which writes synchronously and returns whether the write succeeded.
 */
package melratro.vison.com.ceshi.utils;

import android.content.Context;
import android.content.SharedPreferences;

public class SettingSPUtils {

    /**
     * Values returned when a key is missing: 30 for altitude and distance, 25 for return height,
     * true for novice.
     */
    public static final int DEFAULT_FLY_ALTITUDE = 30 ;
    private static final int DEFAULT_FLY_RETURN = 25 ;
    public static final int DEFAULT_RETURN_HEIGHT = 25 ;
    public static final int DEFAULT_DISTANCE = 30 ;
    private static final boolean DEFAULT_NOVICE = true ;

    /**
     * Preference file name; every instance opens the same file, so a value set through one
     * instance is read by all.
     */
    private static String SP_NAME = "fly_param" ;

    private static String FLY_ALTITUDE = "fly_altitude" ;
    private static String FLY_RETURN = "fly_return" ;
    private static String ISREVERSE = "isReverse" ;
    private static String ISVR = "isVr" ;
    private static String NOVICE = "novice" ;
    private static String DISTANCE = "distance" ;

    private static String L_ALTITUDE = "l_altitude" ;
    private static String L_NOVICE = "l_novice" ;
    private static String L_DISTANCE = "l_distance" ;

    private static String V_ALTITUDE = "v_altitude" ;
    private static String V_NOVICE = "v_novice" ;
    private static String V_DISTANCE = "v_distance" ;

    /**
     * Keys for the plane's last heading and position, each read back as 0 when never written.
     */
    private static String PLANE_ANGLE = "plane_angle" ;//飞机最后的旋转角度
    private static String PLANE_LON = "plane_lon" ;//飞机最后地位置 经度
    private static String PLANE_LAT = "plane_lat" ;//飞机最后地位置 纬度

    private SharedPreferences sharedPreferences;

    public SettingSPUtils(Context context) {
        // MODE_PRIVATE keeps the file readable only by this app.
        sharedPreferences = context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
    }

    public boolean setPlaneAngle(float angle){
        return sharedPreferences.edit().putFloat(PLANE_ANGLE, angle).commit();
    }

    public float getPlaneAngle(){
        return sharedPreferences.getFloat(PLANE_ANGLE, 0);
    }


    /**
     * Stored as float, which holds about seven significant digits: a longitude of 113.123456 reads
     * back near 113.12346.
     */
    public boolean setPlaneLon(float longitude){
        return sharedPreferences.edit().putFloat(PLANE_LON, longitude).commit();
    }

    public float getPlaneLon(){
        return sharedPreferences.getFloat(PLANE_LON, 0);
    }

    public boolean setPlaneLat(float latitude){
        return sharedPreferences.edit().putFloat(PLANE_LAT, latitude).commit();
    }

    public float getPlaneLat(){
        return sharedPreferences.getFloat(PLANE_LAT, 0);
    }



    public boolean setVNovice(boolean novice){
        return sharedPreferences.edit().putBoolean(V_NOVICE, novice).commit();
    }

    /**
     * Reads default to true, so each set stays in novice mode until its setter stores false.
     */
    public boolean isVNovice(){
        return sharedPreferences.getBoolean(V_NOVICE, DEFAULT_NOVICE);
    }

    public boolean setVDistance(int distance){
        return sharedPreferences.edit().putInt(V_DISTANCE, distance).commit();
    }

    public int getVDistance(){
        // Distance defaults to 30 in each of the three sets.
        return sharedPreferences.getInt(V_DISTANCE, DEFAULT_DISTANCE);
    }


    public boolean setVAltitude(int altitude){
        return sharedPreferences.edit().putInt(V_ALTITUDE, altitude).commit();
    }

    /**
     * V_, L_ and unprefixed altitudes are separate keys; setting one leaves the others at their
     * stored value or 30.
     */
    public int getVAltitude(){
        return sharedPreferences.getInt(V_ALTITUDE, DEFAULT_FLY_ALTITUDE);
    }






    public boolean setLNovice(boolean novice){
        return sharedPreferences.edit().putBoolean(L_NOVICE, novice).commit();
    }

    public boolean isLNovice(){
        return sharedPreferences.getBoolean(L_NOVICE, DEFAULT_NOVICE);
    }

    public boolean setLDistance(int distance){
        return sharedPreferences.edit().putInt(L_DISTANCE, distance).commit();
    }

    public int getLDistance(){
        return sharedPreferences.getInt(L_DISTANCE, DEFAULT_DISTANCE);
    }


    public boolean setLAltitude(int altitude){
        return sharedPreferences.edit().putInt(L_ALTITUDE, altitude).commit();
    }

    public int getLAltitude(){
        return sharedPreferences.getInt(L_ALTITUDE, DEFAULT_FLY_ALTITUDE);
    }




    public boolean setNovice(boolean novice){
        return sharedPreferences.edit().putBoolean(NOVICE, novice).commit();
    }

    public boolean isNovice(){
        return sharedPreferences.getBoolean(NOVICE, DEFAULT_NOVICE);
    }

    public boolean setDistance(int distance){
        return sharedPreferences.edit().putInt(DISTANCE, distance).commit();
    }

    public int getDistance(){
        return sharedPreferences.getInt(DISTANCE, DEFAULT_DISTANCE);
    }


    public boolean setFlyAltitude(int altitude){
        return sharedPreferences.edit().putInt(FLY_ALTITUDE, altitude).commit();
    }

    public int getFlyAltitude(){
        return sharedPreferences.getInt(FLY_ALTITUDE, DEFAULT_FLY_ALTITUDE);
    }


    public boolean setFlyReturn(int height){
        return sharedPreferences.edit().putInt(FLY_RETURN, height).commit();
    }

    public int getFlyReturn(){
        // A missing return height reads as DEFAULT_RETURN_HEIGHT, 25.
        return sharedPreferences.getInt(FLY_RETURN, DEFAULT_RETURN_HEIGHT);
    }

    public boolean setReverse(boolean isReverse){
        return sharedPreferences.edit().putBoolean(ISREVERSE, isReverse).commit();
    }

    public boolean isReverse(){
        // The reverse and VR flags read as false until set.
        return sharedPreferences.getBoolean(ISREVERSE, false);
    }
    public boolean setVR(boolean isVR){
        return sharedPreferences.edit().putBoolean(ISVR, isVR).commit();
    }

    public boolean isVR(){
        return sharedPreferences.getBoolean(ISVR, false);
    }


}
