/*
 * Static decoders that split raw frames from several device protocols into fields and hand each
 * field to an AnalysisListener as a numeric key with a byte slice. Each decoder reads a type byte
 * at a fixed offset, turns it into hex text and switches on it; types it does not list are
 * ignored. MyApplication calls liHuang after liHuangCheck passes. Its type-09 branch writes static
 * fields on MyApplication instead of calling the listener. Callers must pass frames long enough
 * for the offsets each type reads; a shorter frame throws ArrayIndexOutOfBoundsException.
 */
package melratro.vison.com.ceshi.manager;

import com.valdelix.baselibrary.listeners.AnalysisListener;
import com.valdelix.baselibrary.utils.LogUtils;
import com.valdelix.baselibrary.utils.ObjectUtils;

import java.io.UnsupportedEncodingException;

import melratro.vison.com.ceshi.application.MyApplication;

public class DataUtils {
    public static boolean isOctant;
    public static boolean isNewOctant;
    /**
     * Set to true by visonLan on an 8F frame and never reset in this class.
     */
    public static boolean isLgKeYu;

    /**
     * Holder idiom: the JVM builds the instance when getInstance first touches this class, with no
     * explicit locking.
     */
    private static class SingleHolder{
        private static DataUtils instance=new DataUtils();
    }

    public static DataUtils getInstance() {
        return SingleHolder.instance;
    }
    /**
     * 视景科技
     *
     * @param analysisListener
     * @param value
     */
    public static void visonGps(AnalysisListener analysisListener, byte[] value) {
        // The type sits at byte 3 and fields start at byte 4. data drops those four bytes and the
        // last one, so a 10-byte frame gives 5 bytes, value[4..8]. A frame under 5 bytes throws
        // NegativeArraySizeException at the allocation.
        if (analysisListener == null) return;
        byte[] data = new byte[value.length - 4 - 1];
        System.arraycopy(value, 4, data, 0, data.length);
        //解析数据类型
        byte[] type = new byte[]{value[3]};
        String s = ObjectUtils.bytesToHexString(type);
        // Upper-casing lets the case labels be written in capitals, whatever case bytesToHexString
        // returns.
        s = s.toUpperCase();
        switch (s){
            // Type 00 needs at least 27 bytes: it splits value[4..26] into nine fields, and key
            // 214, for example, gets the eight bytes value[8..15].
            case "00":
            analysisListener.data(215, new byte[]{value[4], value[5]});
            analysisListener.data(216, new byte[]{value[6], value[7]});
            analysisListener.data(214, new byte[]{value[8], value[9], value[10], value[11], value[12], value[13], value[14], value[15]});
            analysisListener.data(212, new byte[]{value[16]});
            analysisListener.data(219, new byte[]{value[17], value[18]});
            analysisListener.data(193, new byte[]{value[19], value[20]});
            analysisListener.data(192, new byte[]{value[21], value[22]});
            analysisListener.data(217, new byte[]{value[23], value[24]});
            analysisListener.data(218, new byte[]{value[25], value[26]});
            break;
            case "01":
                analysisListener.data(209,new byte[]{ value[4]});
                break;
            case "02":
                // Types 02 and 04 pass the whole of data, the payload without its last byte,
                // instead of a fixed slice.
                analysisListener.data(210,data);
                break;
            case "03":
                analysisListener.data(1001,new byte[]{ value[4],value[5],value[6],value[7]});
                break;
            case "05":
                analysisListener.data(2014,new byte[]{ value[4]});
                break;
            case "06":
                analysisListener.data(211,new byte[]{ value[4]});
                break;
            case "04":
                analysisListener.data(1005,data);
                break;
        }
    }

    public static void visonLan(AnalysisListener analysisListener, byte[] value) {
        // The type is at byte 1 and fields start at byte 3. data keeps every byte from index 2
        // through the last, so an 8-byte frame gives 6 bytes.
        if (analysisListener == null) return;
        byte[] data = new byte[value.length - 1 - 1];
        System.arraycopy(value, 2, data, 0, data.length);
        //解析数据类型
        byte[] type = new byte[]{value[1]};
        String s = ObjectUtils.bytesToHexString(type);
        s = s.toUpperCase();
        switch (s){
            case "8F":
                // Only reached with a non-null listener because of the early return above, so
                // without a listener an 8F frame changes nothing.
                isLgKeYu = true;
                break;
            case "8A":
                // The slices differ by type: 8A takes 12 bytes (value[3..14]), 8B takes 11
                // (value[3..13]) and 8C takes 13 (value[3..15]), so 8C needs a frame of at least
                // 16 bytes.
                analysisListener.data(3005, new byte[]{value[3],value[4],value[5],value[6],value[7],value[8],value[9],value[10],value[11],value[12],value[13],value[14]});
                break;
            case "8B":
                analysisListener.data(3001, new byte[]{value[3],value[4],value[5],value[6],value[7],value[8],value[9],value[10],value[11],value[12],value[13]});
                break;
            case "8C":
                analysisListener.data(3003, new byte[]{value[3], value[4], value[5], value[6], value[7], value[8], value[9], value[10], value[11], value[12], value[13], value[14], value[15]});
                break;
            case "84":
                analysisListener.data(3004, new byte[]{value[3]});
                break;
            case "83":
                analysisListener.data(3002, new byte[]{value[3]});
                break;
        }
    }


    public static void vFsGps(AnalysisListener analysisListener, byte[] value){
        // Here the type byte value[2] is also the first byte of data, which runs from value[2] to
        // value[length-2].
        if (analysisListener == null) return;
        byte[] data = new byte[value.length - 2 - 1];
        System.arraycopy(value, 2, data, 0, data.length);
        byte[] type = new byte[]{value[2]};
        String s = ObjectUtils.bytesToHexString(type);
        s = s.toUpperCase();
        switch (s){
            case "1D":
                // Type 1D forwards 48 bytes, value[4..51], and so needs at least 52. Keys 3001 and
                // 3002 are the same numbers visonLan sends for its own types.
                analysisListener.data(3001,
                        new byte[]{value[4], value[5], value[6], value[7], value[8], value[9], value[10], value[11],
                                value[12], value[13], value[14], value[15], value[16], value[17], value[18], value[19],
                                value[20], value[21], value[22], value[23], value[24], value[25], value[26], value[27],
                                value[28], value[29], value[30], value[31], value[32], value[33], value[34], value[35],
                                value[36], value[37], value[38], value[39], value[40], value[41], value[42], value[43],
                                value[44], value[45], value[46], value[47], value[48], value[49], value[50], value[51]});
            break;
            case "28":
                LogUtils.d("feiji"+ObjectUtils.bytesToHexString(value));
                analysisListener.data(3002,new byte[]{value[3], value[4]});
                break;
        }
    }

    public static void guanXuGps(AnalysisListener analysisListener, byte[] value){
        // The type comes from value[4], the same byte that data starts with; fields begin at
        // value[5].
        if (analysisListener == null) return;
        byte[] data = new byte[value.length - 4 - 1];
        System.arraycopy(value, 4, data, 0, data.length);
        //解析数据类型
        String s = ObjectUtils.bytesToHexString(new byte[]{value[4]}).toUpperCase();
        switch (s) {
            // Type 66 forwards only value[11], so the frame needs at least 12 bytes.
            case "66":
                analysisListener.data(160, new byte[]{value[11]});
                break;
            // Type 67 needs at least 24 bytes and splits value[5..23] into seven fields. Keys 212,
            // 214, 215, 217 and 218 also appear in visonGps type 00, where 212 and 215 have
            // different widths.
            case "67":
                analysisListener.data(161, new byte[]{value[5], value[6]});
                analysisListener.data(218, new byte[]{value[7], value[8]});
                analysisListener.data(162, new byte[]{value[9], value[10]});
                analysisListener.data(217, new byte[]{value[11], value[12]});
                analysisListener.data(212, new byte[]{value[13], value[14]});
                analysisListener.data(214, new byte[]{value[15], value[16], value[17], value[18], value[19], value[20], value[21], value[22]});
                analysisListener.data(215, new byte[]{value[23]});
                break;
            case "68":
                analysisListener.data(194, new byte[]{value[5]});
                break;
            case "6C":
                analysisListener.data(209, new byte[]{value[5]});
                break;
            case "6E":
                analysisListener.data(163, new byte[]{value[5]});
                break;
            case "6D":
                analysisListener.data(164, new byte[]{value[5], value[6], value[7]});
                break;
            case "6A":
                analysisListener.data(4003, new byte[]{value[5]});
                break;
            case "69":
                analysisListener.data(4012, new byte[]{value[5]});
                break;
            case "6F":
                analysisListener.data(4013, new byte[]{value[5]});
                break;
            case "70":
                analysisListener.data(4014, new byte[]{value[5], value[6], value[7], value[8], value[9], value[10]});
                break;
            case "71":
                analysisListener.data(4025, new byte[]{value[5]});
                break;
            case "28":
                // Type 28 picks three bytes that are not next to each other: value[7], value[9]
                // and value[14].
                analysisListener.data(165, new byte[]{value[7], value[9], value[14]});
                break;
        }

    }


    public static void liHuang(AnalysisListener analysisListener, byte[] dataByte) {
        // The layout is the one MyApplication cuts: 5a 60, length, type, payload, checksum; data
        // is the payload, so a 7-byte frame gives 2 bytes. No listener check comes first, so a
        // 4-byte frame, which a length byte of 00 yields, throws NegativeArraySizeException here.
        byte[] data = new byte[dataByte.length - 4 - 1];
        System.arraycopy(dataByte, 4, data, 0, data.length);
        //解析数据类型
        String s = ObjectUtils.bytesToHexString(new byte[]{dataByte[3]});
        switch (s) {
            // Each case checks the listener on its own, so type 09 still runs without one. Type 00
            // reads 3 payload bytes, and type 01 reads 13.
            case "00":
                if (analysisListener == null) return;
                analysisListener.data(215, new byte[]{data[0]});
                analysisListener.data(216, new byte[]{data[1]});
                analysisListener.data(4031, new byte[]{data[2]});
                break;
            case "01":
                if (analysisListener == null) return;
                analysisListener.data(214, new byte[]{data[0], data[1], data[2], data[3], data[4], data[5], data[6], data[7]});
                analysisListener.data(212, new byte[]{data[8]});
                analysisListener.data(219, new byte[]{data[9], data[10]});
                analysisListener.data(4026, new byte[]{data[11], data[12]});
                break;
            case "02":
                if (analysisListener == null) return;
                analysisListener.data(161, data);
                break;
            case "03":
                if (analysisListener == null) return;
                analysisListener.data(209, data);
                break;
            case "04":
                if (analysisListener == null) return;
                analysisListener.data(208, data);
                break;
            case "05":
                if(analysisListener==null)return;
                analysisListener.data(4027,data);
                break;
            case "06":
                if(analysisListener==null)return;
                // Type 06 sends key 4027 with a null payload, the same key that type 05 sends with
                // data, so a listener tells them apart by null.
                analysisListener.data(4027,null);
                break;
            case "07":
                if(analysisListener==null)return;
                analysisListener.data(194,data);
                break;
            case "08":
                if(analysisListener==null)return;
                analysisListener.data(4029,data);
                break;
            case "09":
                try {
                    // Decodes the whole frame as GBK, including header, length, type and checksum,
                    // not only data.
                    String customer = new String(dataByte, "GBK");
                    LogUtils.d("客户码", customer);
                    // Only text containing LM changes mDroneType: it becomes 2 if a G appears
                    // anywhere in the text, and 1 otherwise. Other text leaves the previous value.
                    if (customer.contains("LM")) {
                        if (customer.contains("G")) {
                            MyApplication.mDroneType = 2;
                        } else {
                            MyApplication.mDroneType = 1;
                        }
                    }
                    //获取客户码，兼容动画显示
                    if (customer.contains("LM2040910G") || customer.contains("LM20409003")) {
                        MyApplication.isAnimShow = true;
                    } else {
                        MyApplication.isAnimShow = false;
                    }
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
                break;
            case "0c":
                // Type 0c is accepted but sends nothing.
                if(analysisListener==null)return;
                break;
            case "0b":
                if(analysisListener==null)return;
                analysisListener.data(4030,data);
                break;
        }

    }



    /**
     * 无符号字节值除以10
     *
     * @return
     */

    public static float toFloat(byte data) {
        // For example, (byte)0xFA is 250 and gives 25.0f; results run from 0 to 25.5.
        return byteToInt(data) / 10f;
    }

    /**
     * shortToByte，低位在前
     *
     * @param s
     * @return
     */
    public static byte[] shortToByte(short s) {
        // Little-endian: 0x1234 gives {0x34, 0x12}. The shift is arithmetic, so -2 (0xFFFE) gives
        // {0xFE, 0xFF}.
        int value = s;
        byte[] b = new byte[2];
        for (int i = 0; i < b.length; i++) {
            b[i] = (byte) (value & 0xff);
            value >>= 8;
        }
        return b;
    }


    public static boolean liHuangCheck(byte[] value) {
        byte check = 0;
        // Bytes 0 and 1, the header, and the checksum itself are left out. For 5a 60 03 01 0a 0b
        // the checksum must be 03^01^0a^0b = 03.
        for (int i = 2, length = value.length; i < length - 1; i++) {
            check ^= value[i];
        }
        // An empty array throws ArrayIndexOutOfBoundsException here. With 1 or 2 bytes the loop is
        // skipped, and the check passes only if the last byte is 0.
        return check == value[value.length - 1];
    }


    /**
     * byte 转无符号 int (0-255)
     *
     * @param b
     * @return
     */
    public static int byteToInt(byte b) {
        // Masks off sign extension, so (byte)-1 becomes 255.
        return b & 0xFF;
    }

}
