package melratro.vison.com.ceshi.utils;

public class TransformationUtils {
    /**
     * Big-endian: {0x01, 0x02} gives 0x0102 = 258.
     */
    public static short byte2Short(byte[] bRefArr) {
        short sRet = 0;
        sRet |= (bRefArr[0] << 8) & 0xff00;
        sRet |= (bRefArr[1]) & 0x00ff;
        return sRet;
    }

    /**
     * Little-endian, the inverse of shortToByte.
     */
    public static short byte2Short2(byte[] bRefArr) {
        short sRet = 0;
        sRet |= (bRefArr[1] << 8) & 0xff00;
        sRet |= (bRefArr[0]) & 0x00ff;
        return sRet;
    }

    public static float byte2ToFloat(byte[] bRefArr) {
        // Divides as float: {0xFB, 0xFF} is -5, giving 0.5 after abs.
        float i = byte2Short2(bRefArr);
        return Math.abs(i / 10);
    }


    public static byte[] shortToByte(short number) {
        int temp = number;
        byte[] b = new byte[2];
        for (int i = 0; i < b.length; i++) {
            b[i] = new Integer(temp & 0xff).byteValue();//将最低位保存在最低位
            temp = temp >> 8; // 向右移8位
        }
        return b;
    }
}
