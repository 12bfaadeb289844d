// Stand-in for the camera's video library (com.fh.lib): its play settings, device type and stream mode.
package com.fh.lib;

public class PlayInfo {

    public static DeviceType deviceType = DeviceType.UDP_720;
    public static int streamMode = 0;//0 主摄像头，1 副摄像头

    public enum DeviceType {
        UDP_720, UDP_1080, HZ_5G_720_1, HZ_5G_720_2, HZ_5G_1080_1, HZ_5G_1080_2, RTSP_720
    }
}
