/*
 * Converts between 2-byte arrays and 16-bit shorts in both byte orders; input arrays must hold at
 * least two bytes.
 */
package melratro.vison.com.ceshi.utils;

public class TransformationUtils {
    public static short byte2Short(byte[] bytes) {
        short value = 0;
        // Big-endian: {0x01, 0x02} gives 0x0102, 258.
        value |= (bytes[0] << 8) & 0xff00;
        value |= (bytes[1]) & 0x00ff;
        return value;
    }

    public static short byte2Short2(byte[] bytes) {
        short value = 0;
        // Little-endian: {0x02, 0x01} gives 258.
        value |= (bytes[1] << 8) & 0xff00;
        value |= (bytes[0]) & 0x00ff;
        return value;
    }

    public static float byte2ToFloat(byte[] bytes) {
        float value = byte2Short2(bytes);
        // Float division, then absolute value: a little-endian -125 gives 12.5.
        return Math.abs(value / 10);
    }


    public static byte[] shortToByte(short number) {
        int temp = number;
        byte[] b = new byte[2];
        for (int i = 0; i < b.length; i++) {
            // Low byte first, the order byte2Short2 reads.
            b[i] = (byte) (temp & 0xff);//将最低位保存在最低位
            temp = temp >> 8; // 向右移8位
        }
        return b;
    }
}
