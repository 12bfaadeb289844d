/*
 * Four PID-style controllers turn a tracked position or size into a command from 0 to 127, where
 * 64 is the neutral value. Each keeps its last error and integral in static fields, so all callers
 * share that state until cancelPid clears it.
 */
package melratro.vison.com.ceshi.utils;

public class FollowUtils {

    private static float ROTATE_PID_KP = 0.1F;
    private static final int CENTER_ROTATE = 640;
    private static final float ROTATE_PID_KI = 0.002f;
    private static final float ROTATE_PID_KD = 1.2f;
    private static float rotatePidLastErr = 0.0f;
    private static float rotatePidI = 0.0f;

    //跟随偏离框高
    private static final int CENTER_HEIGHT = 360;

    private static final float HEIGHT_PID_KP = 0.17f;
    private static final float HEIGHT_PID_KI = 0.002f;
    private static final float HEIGHT_PID_KD = 1.2f;
    private static float heightPidLastErr = 0.0f;
    private static float heightPidI = 0.0f;

    //跟随偏移框宽
    private static final int CENTER_WIDTH = 640;

    private static final float WIDTH_PID_KP = 0.08F;
    private static final float WIDTH_PID_KI = 0.002f;
    private static final float WIDTH_PID_KD = 1.2f;
    private static float widthPidLastErr = 0.0f;
    private static float widthPidI = 0.0f;

    private static final float DISTANCE_PID_KP = 0.3f;
    private static final float DISTANCE_PID_KI = 0.001f;
    private static final float DISTANCE_PID_KD = 1.2f;
    private static float distancePidLastErr = 0.0f;
    private static float distancePidI = 0.0f;


    /**
     * Dead band 548..731: inside it the error and integral are zeroed, and outside it the error is
     * measured from the band edge. currx 400 gives err 149, p ≈ 11.9 and d 178.8 from a last error
     * of 0, so 64 minus about 191 clamps to 0. The sign is inverted relative to the error.
     */
    public static int getPidWidth(int currx) {
        float err = 0.0f;
        if (currx >= (CENTER_WIDTH - 92) && currx <= (CENTER_WIDTH + 91)) {
            widthPidI = 0.0f;
            err = 0.0f;
        } else if ((CENTER_WIDTH - currx) > 0) {
            err = CENTER_WIDTH - currx - 91;
        } else {
            err = CENTER_WIDTH - currx + 91;
        }
        float pidp = err * WIDTH_PID_KP;
        widthPidI += err * WIDTH_PID_KI;
        // Caps the integral at ±20 so a long stretch outside the band cannot grow it without
        // bound.
        if ( widthPidI > 20 ) {
            widthPidI = 20;
        } else if ( widthPidI < -20 ) {
            widthPidI = -20;
        }
        float pidd = WIDTH_PID_KD * (err - widthPidLastErr);
        int pidwidth = 64 - (int) (pidp + widthPidI + pidd);
        widthPidLastErr = err;
        if (pidwidth < 0) {
            pidwidth = 0;
        } else if (pidwidth > 127) {
            pidwidth = 127;
        }
        return pidwidth;
    }


    /**
     * Same scheme with dead band 288..432 and integral cap ±30, but the sum is added to 64 instead
     * of subtracted.
     */
    public static int getPidHeight(int curry) {
        float err = 0.0f;
        if (curry >= (CENTER_HEIGHT - 72) && curry <= (CENTER_HEIGHT + 72)) {
            heightPidI = 0.0f;
            err = 0.0f;
        } else if ((CENTER_HEIGHT - curry) > 0) {
            err = CENTER_HEIGHT - curry - 72;
        } else {
            err = CENTER_HEIGHT - curry + 72;
        }
        float pidp = err * HEIGHT_PID_KP;
        heightPidI += err * HEIGHT_PID_KI;
        if ( heightPidI > 30 ) {
            heightPidI = 30;
        } else if (heightPidI < -30)
            heightPidI = -30;
        float pidd = HEIGHT_PID_KD * (err - heightPidLastErr);
        int pidheight = (int)(pidp + heightPidI + pidd);
        pidheight += 64;
        heightPidLastErr = err;
        if (pidheight < 0) {
            pidheight = 0;
        } else if (pidheight > 127) {
            pidheight = 127;
        }
        return pidheight;
    }


    /**
     * Dead band 569..711. Only the proportional term reaches the output. facex 900 gives err -189
     * and p -20.79, which truncates to -20, so the output is 84.
     */
    public static int getPidRotate(int facex) {
        float err = 0.0f;
        ROTATE_PID_KP = 0.11f;
        if (facex <= 711 && facex >= 569) {
            rotatePidI = 0;
            err = 0;
        } else {
            if ((CENTER_ROTATE - facex) > 0)
                err = CENTER_ROTATE - facex - 71;
            else
                err = CENTER_ROTATE - facex + 71;
        }

        float pidp = err * ROTATE_PID_KP;
        rotatePidI += err * ROTATE_PID_KI;
        if ( rotatePidI > 35 )
            rotatePidI = 35;
        else if ( rotatePidI < -35 )
            rotatePidI = -35;
        // 只使用比例项
        int pidrotate = 64 - (int) pidp;
        rotatePidLastErr = err;
        if (pidrotate < 0)
            pidrotate = 0;
        else if (pidrotate > 127)
            pidrotate = 127;
        return pidrotate;
    }

    /**
     * No dead band: the error is faceWidth minus distanceFlag, so a face wider than the target
     * pushes the output above 64.
     */
    public static int getPidDistance(int faceWidth, int distanceFlag) {
        float err = faceWidth - distanceFlag;
        float pidp = err * DISTANCE_PID_KP;
        distancePidI += err * DISTANCE_PID_KI;
        if ( distancePidI > 35 )
            distancePidI = 35;
        else if ( distancePidI < -35 )
            distancePidI = -35;
        float pidd = DISTANCE_PID_KD * (err - distancePidLastErr);
        int piddistance = (int) (pidp + distancePidI + pidd);
        piddistance += 64;
        distancePidLastErr = err;
        if (piddistance < 0) {
            piddistance = 0;
        } else if (piddistance > 127) {
            piddistance = 127;
        }
        return piddistance;
    }


    /**
     * Clears every controller's memory, so the next call starts without stale integral or
     * derivative terms.
     */
    public static void cancelPid() {
        widthPidLastErr = 0.0f;
        widthPidI = 0.0f;
        heightPidLastErr = 0.0f;
        heightPidI = 0.0f;
        rotatePidLastErr = 0.0f;
        rotatePidI = 0.0f;
        distancePidLastErr = 0.0f;
        distancePidI = 0.0f;
    }
}
