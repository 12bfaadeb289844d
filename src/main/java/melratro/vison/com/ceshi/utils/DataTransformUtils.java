package melratro.vison.com.ceshi.utils;

/**
 * Keeps the gimbal value for the control frame, and builds the outgoing frames
 * 5A 56 len type body... xor (len = 1 + body length, xor from len to the byte before it).
 */
public class DataTransformUtils {

    private static final DataTransformUtils instance = new DataTransformUtils();

    private volatile int holder = 127;//云台，默认居中

    public static DataTransformUtils getInstance() {
        return instance;
    }

    /**
     * 云台进度，限制在 0..255
     */
    public void planeHolder(int progress) {
        holder = Math.max(0, Math.min(255, progress));
    }

    public int getHolder() {
        return holder;
    }

    /**
     * 组包：5A 56 len type body xor
     */
    public static byte[] frame(byte type, byte[] body) {
        byte[] f = new byte[body.length + 5];
        f[0] = 0x5A;
        f[1] = 0x56;
        f[2] = (byte) (body.length + 1);
        f[3] = type;
        System.arraycopy(body, 0, f, 4, body.length);
        byte xor = 0;
        for (int i = 2; i < f.length - 1; i++) {
            xor ^= f[i];
        }
        f[f.length - 1] = xor;
        return f;
    }

    /**
     * Writes degrees as 1e-7 degree units, a little-endian int32 at off.
     */
    public static void putDegree(byte[] buf, int off, double degree) {
        int v = (int) Math.round(degree * 1e7);
        buf[off] = (byte) v;
        buf[off + 1] = (byte) (v >> 8);
        buf[off + 2] = (byte) (v >> 16);
        buf[off + 3] = (byte) (v >> 24);
    }
}
