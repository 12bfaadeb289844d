/*
 * Sets up logging, sound and hand files, and the album when the app starts, then turns each TCP
 * buffer into framed messages for DataUtils. onCreate publishes the static instance that
 * GetCodeThread reaches through getInstance. A buffer is cut into frames that begin 5a 60. Each
 * frame that passes DataUtils.liHuangCheck goes to DataUtils.liHuang, which sends its fields to
 * the listener and may set mDroneType and isAnimShow. The first TCP buffer also starts a one-off
 * thread that writes eight request frames back over TCP.
 */
package melratro.vison.com.ceshi.application;

import android.content.res.Configuration;
import android.net.wifi.WifiInfo;
import android.os.Build;
import android.support.annotation.RequiresApi;

import com.fh.lib.PlayInfo;
import com.photoalbum.entity.Setting;
import com.valdelix.baselibrary.base.BaseApplication;
import com.valdelix.baselibrary.utils.AppUtils;
import com.valdelix.baselibrary.utils.LogRecordUtils;
import com.valdelix.baselibrary.utils.LogUtils;
import com.valdelix.baselibrary.utils.ObjectUtils;
import com.ws.maplibrary.CustomMapView;

import java.util.Locale;

import melratro.vison.com.ceshi.R;
import melratro.vison.com.ceshi.manager.DataUtils;
import melratro.vison.com.ceshi.utils.AssetsUtils;
import melratro.vison.com.ceshi.utils.HandRecUtils;
import melratro.vison.com.ceshi.utils.LanguageUtils;

public class MyApplication extends BaseApplication {
    /**
     * Stays -1 until a type-09 frame whose text contains LM arrives. It then becomes 2 if the text
     * also has a G, and 1 otherwise.
     */
    public static int mDroneType = -1;//由客户码解析出的飞机型号
    /**
     * Rewritten by every type-09 frame in DataUtils.liHuang: true only for the two customer codes
     * checked there.
     */
    public static boolean isAnimShow;
    /**
     * Assigned in onCreate only after the base onCreate returns, so getInstance gives null before
     * that.
     */
    public static MyApplication instance;

    public static MyApplication getInstance() {
        return instance;
    }

    private String VISON_DATA_HEAD = "fffe";

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        LanguageUtils.setLocale(this);
    }

    @Override
    public void onCreate() {
        // AppUtils is set up before the base onCreate runs, and AppUtils.isDebug then decides
        // whether LogUtils prints.
        AppUtils.init(this);
        super.onCreate();
        instance = this;
        LogUtils.setShowLog(AppUtils.isDebug());
        String versionName = "1.5.9";
        AssetsUtils.initMusicFile(this);
        HandRecUtils.initHandFile(this);
        //写APP版本信息到log
        String msg = String.format("APP:%s APP version:%s", getString(R.string.app_name), versionName);
        // Records a line such as APP:<app name> APP version:1.5.9, with the version taken from the
        // fixed string above.
        LogRecordUtils.addLog(msg);
        initAlbum();
    }

    @Override
    public void onTcpReceiveData(byte[] data) {
        super.onTcpReceiveData(data);
        // Parsing works on the hex text. A buffer that does not begin with 5a60 is not parsed at
        // all, but the code thread below is still started.
        String hex = ObjectUtils.bytesToHexString(data);
        try {
            // The hex string has two characters per byte. Frames start with 5a 60 and are cut by
            // their length byte; a frame that checks out is passed over whole, so a 5a 60 inside
            // it is no header. Otherwise the next header is looked for just after this one.
            // Headers sit on byte boundaries, at even positions of the string.
            if (hex.startsWith("5a60")) {
                // Always 0 here, because the buffer is known to start with the header.
                int index = hex.indexOf("5a60");
                // The loop ends when indexOf returns -1: in Java -1 % 2 is -1, not 1, so the
                // odd-position skip stops with a negative index. For example, bytes 15 a6 0e give
                // the text 15a60e, which holds 5a60 at an odd offset; that match is passed over
                // and the search goes on one character later.
                while (index >= 0) {
                    String s = hex.substring(index);
                    int next = index + 4;
                    // Byte 2 counts the type byte plus the payload. With 03 the frame is 3*2+8 =
                    // 14 characters: 5a 60 03, a type byte, two payload bytes and a checksum.
                    String lenStr = s.substring(4, 6);
                    //加上包头 长度 校验和
                    int len = Integer.parseInt(lenStr, 16) * 2 + 8;
                    // Characters up to the next header are dropped, and a short piece is logged
                    // and skipped. A piece under 6 chars throws, and the catch below abandons the
                    // rest of the buffer.
                    if (s.length() >= len) {
                        String frameHex = s.substring(0, len);
                        byte[] bytes = ObjectUtils.hexStringToByte(frameHex);
                        // The checksum is the XOR of every byte from the length byte to the one
                        // before the last. A frame that fails it is dropped, and its bytes are
                        // searched again for a header.
                        if (DataUtils.liHuangCheck(bytes)) {
                            next = index + len;
                            DataUtils.liHuang(analysisListener, bytes);
                        }
                    } else {
                        // The short piece is only logged; nothing is kept to join it with the next
                        // TCP read.
                        LogUtils.i("数据不正常 不解析 " + s + "\n" + " 完整：" + hex);
                    }
                    while ((index = hex.indexOf("5a60", next)) % 2 == 1) next = index + 1;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            // The message carries the whole raw buffer in hex, so the input that failed can be
            // read from the record log.
            String msg = "解析异常 " + e.toString() + "  data:" + ObjectUtils.bytesToHexString(data);
            LogUtils.i(msg);
            LogRecordUtils.addLog(msg);
        }
        // Starts at most once per application: codeThread is never cleared, so later buffers do
        // not start another thread, even after this one has finished.
        if (codeThread == null) {
            codeThread = new GetCodeThread();
            codeThread.start();
        }

    }

    @Override
    public void onUdpReceiveData(byte[] data) {
        super.onUdpReceiveData(data);
        // showCircle is only ever set to true here; nothing in this method clears it.
        if (isDeviceConnected())
            CustomMapView.showCircle = true;
    }

    /**
     * 获取飞机类型
     */
    public void requestPlaneType() {
        writeUDPCmd(new byte[]{0x30});
    }

    /**
     * 是否为JJRC系列飞机
     *
     * @return
     */
    public boolean isJJRC() {
        WifiInfo wifiInfo = getWifiInfo();
        if (wifiInfo != null) {
            String ssidAll = wifiInfo.getSSID();
            // getSSID wraps a UTF-8 network name in double quotes, so the quotes are stripped
            // before the case-sensitive substring match.
            String ssid = ssidAll.replace("\"", "");
            return ssid.contains("JJRC");
        }
        return false;
    }

    /**
     * 版权信息相印水印
     *
     * @return
     */
    public boolean isShowSignImage() {
        // isJJRC is evaluated first, so PlayInfo.deviceType is only compared when the SSID matches
        // one of the four 720 types listed.
        return isJJRC()
                && (PlayInfo.DeviceType.UDP_720 == PlayInfo.deviceType||
                PlayInfo.DeviceType.HZ_5G_720_1 == PlayInfo.deviceType||
                PlayInfo.DeviceType.HZ_5G_720_2 == PlayInfo.deviceType||
                PlayInfo.DeviceType.RTSP_720 == PlayInfo.deviceType);
    }

    /**
     * Created by onTcpReceiveData when the first TCP buffer arrives.
     */
    private GetCodeThread codeThread;

    /**
     * Writes eight frames back to back over TCP, alternating between two requests so that each
     * goes out four times. There is no wait between writes and no check of any reply.
     */
    public class GetCodeThread extends Thread {
        /**
         * Toggles between 0 and 1 to pick which of the two frames goes out next.
         */
        private int count = 0;
        int sendCount = 0;
        private boolean isRun = true;

        public GetCodeThread() {
            count = 0;
            sendCount = 0;
        }

        @Override
        public void run() {
            super.run();
            // sendCount counts writes of both kinds, so the eight passes give four of each.
            while (sendCount < 8) {
                if (count == 0) {
                    byte[] data = new byte[6];
                    data[0] = 0x5A;
                    data[1] = 0x56;
                    data[2] = 0x02;
                    data[3] = 0x04;
                    data[4] = 0x01;
                    // The checksum is the XOR from byte 2 on, the same rule DataUtils.liHuangCheck
                    // applies to incoming frames: 02^04^01 = 07.
                    data[5] = (byte) (data[2] ^ data[3] ^ data[4]);
                    MyApplication.getInstance().writeTCPCmd(data);
                    count = 1;
                } else if (count == 1) {
                    byte[] data = new byte[7];
                    data[0] = 0x5A;
                    data[1] = 0x56;
                    data[2] = 0x03;
                    data[3] = 0x04;
                    data[4] = 0x01;
                    data[5] = 0x09;
                    // Here 03^04^01^09 = 0F.
                    data[6] = (byte) (data[2] ^ data[3] ^ data[4] ^ data[5]);
                    MyApplication.getInstance().writeTCPCmd(data);
                    count = 0;
                }
                sendCount += 1;
            }
        }
    }

    private void getDrone() {
        // String.getBytes uses the platform charset; for B this is the single byte 0x42.
        writeUDPCmd("B".getBytes());
    }


    private void initAlbum() {
        //初始化相册设置
        Setting.init(Locale.getDefault(), null, null, false, true);
    }
}
