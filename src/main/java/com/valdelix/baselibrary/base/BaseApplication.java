package com.valdelix.baselibrary.base;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.DhcpInfo;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.os.Looper;

import com.valdelix.baselibrary.listeners.AnalysisListener;
import com.valdelix.baselibrary.utils.LogUtils;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.util.Arrays;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * Keeps the link to the drone: a reconnecting TCP socket and a UDP socket. Writes go through one
 * queue served by a single writer thread; received data is handed on on the main thread.
 * Address and ports are read from the system properties drone.host / drone.tcp.port /
 * drone.udp.port each time a connection starts (default host: the Wi-Fi gateway).
 */
public class BaseApplication extends Application {

    public static String SAVE_PATH;       // 照片/视频保存目录
    public static boolean wifiConnected;

    /**
     * Newest instance; the link threads of an older instance stop once this changes.
     */
    private static volatile BaseApplication current;

    protected AnalysisListener analysisListener;

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    // Every write is a task run by the writer thread, so the caller never touches the network.
    private final LinkedBlockingQueue<Runnable> writeQueue = new LinkedBlockingQueue<>();
    private volatile boolean connected;
    private volatile Socket tcpSocket;
    private volatile DatagramSocket udpSocket;
    private volatile InetSocketAddress udpTarget;

    private final BroadcastReceiver wifiReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            NetworkInfo info = intent.getParcelableExtra(WifiManager.EXTRA_NETWORK_INFO);
            wifiConnected = info != null && info.isConnected();
        }
    };

    @Override
    public void onCreate() {
        super.onCreate();
        File media = new File(getExternalFilesDir(null), "media");
        media.mkdirs();
        SAVE_PATH = media.getAbsolutePath();
        registerReceiver(wifiReceiver, new IntentFilter(WifiManager.NETWORK_STATE_CHANGED_ACTION));

        current = this;
        startDaemon(this::tcpLoop, "drone-tcp");
        startDaemon(this::udpLoop, "drone-udp");
        startDaemon(this::writeLoop, "drone-writer");
    }

    public void setAnalysisListener(AnalysisListener analysisListener) {
        this.analysisListener = analysisListener;
    }

    /**
     * TCP 是否已连接
     */
    public static boolean isDeviceConnected() {
        BaseApplication app = current;
        return app != null && app.connected;
    }

    public WifiInfo getWifiInfo() {
        WifiManager wifiManager = (WifiManager) getApplicationContext().getSystemService(WIFI_SERVICE);
        return wifiManager.getConnectionInfo();
    }

    /**
     * Queued for the writer thread; dropped while not connected.
     */
    public void writeTCPCmd(final byte[] data) {
        if (connected) {
            writeQueue.offer(() -> sendTcp(data));
        }
    }

    public void writeUDPCmd(final byte[] data) {
        if (connected) {
            writeQueue.offer(() -> sendUdp(data));
        }
    }

    /**
     * Called on the main thread for each TCP read.
     */
    public void onTcpReceiveData(byte[] data) {
    }

    /**
     * Called on the main thread for each UDP packet.
     */
    public void onUdpReceiveData(byte[] data) {
    }

    private void startDaemon(Runnable r, String name) {
        Thread t = new Thread(r, name);
        t.setDaemon(true);
        t.start();
    }

    private String getHost() {
        String host = System.getProperty("drone.host");
        if (host != null) {
            return host;
        }
        // 飞机就是热点，网关地址即飞机地址（小端序的 int）
        WifiManager wifiManager = (WifiManager) getApplicationContext().getSystemService(WIFI_SERVICE);
        DhcpInfo dhcp = wifiManager.getDhcpInfo();
        int g = dhcp == null ? 0 : dhcp.gateway;
        return (g & 0xff) + "." + (g >> 8 & 0xff) + "." + (g >> 16 & 0xff) + "." + (g >>> 24);
    }

    /**
     * Connects (2 s timeout), reads until the link drops, then retries after 1 s.
     */
    private void tcpLoop() {
        while (current == this) {
            Socket socket = new Socket();
            try {
                String host = getHost();
                udpTarget = new InetSocketAddress(host, Integer.getInteger("drone.udp.port", 8889));
                socket.connect(new InetSocketAddress(host, Integer.getInteger("drone.tcp.port", 8888)), 2000);
                socket.setTcpNoDelay(true);
                // Short read timeout so the loop sees a newer instance.
                socket.setSoTimeout(1000);
                tcpSocket = socket;
                connected = true;
                InputStream in = socket.getInputStream();
                byte[] buf = new byte[2048];
                while (current == this) {
                    int n;
                    try {
                        n = in.read(buf);
                    } catch (SocketTimeoutException e) {
                        continue;
                    }
                    if (n < 0) {
                        break;
                    }
                    final byte[] data = Arrays.copyOf(buf, n);
                    mainHandler.post(() -> onTcpReceiveData(data));
                }
            } catch (Exception e) {
                // Connect failed or link dropped: retry below.
            } finally {
                connected = false;
                tcpSocket = null;
                close(socket);
            }
            sleep(1000);
        }
    }

    private void udpLoop() {
        try (DatagramSocket socket = new DatagramSocket()) {
            socket.setSoTimeout(1000);
            udpSocket = socket;
            byte[] buf = new byte[2048];
            while (current == this) {
                DatagramPacket packet = new DatagramPacket(buf, buf.length);
                try {
                    socket.receive(packet);
                } catch (SocketTimeoutException e) {
                    continue;
                }
                final byte[] data = Arrays.copyOf(packet.getData(), packet.getLength());
                mainHandler.post(() -> onUdpReceiveData(data));
            }
        } catch (IOException e) {
            LogUtils.e("udp", e);
        }
    }

    /**
     * The only thread that writes: runs queued writes, and sends the UDP keep-alive 0x01 once a
     * second while TCP is up.
     */
    private void writeLoop() {
        long lastAlive = 0;
        while (current == this) {
            try {
                Runnable task = writeQueue.poll(200, TimeUnit.MILLISECONDS);
                if (task != null) {
                    task.run();
                }
            } catch (InterruptedException e) {
                return;
            }
            long now = System.currentTimeMillis();
            if (connected && now - lastAlive >= 1000) {
                lastAlive = now;
                sendUdp(new byte[]{0x01});
            }
        }
    }

    private void sendTcp(byte[] data) {
        Socket socket = tcpSocket;
        if (socket == null) {
            return;
        }
        try {
            OutputStream out = socket.getOutputStream();
            out.write(data);
            out.flush();
        } catch (IOException e) {
            // The read loop sees the closed socket and reconnects.
            close(socket);
        }
    }

    private void sendUdp(byte[] data) {
        DatagramSocket socket = udpSocket;
        InetSocketAddress target = udpTarget;
        if (socket == null || target == null) {
            return;
        }
        try {
            socket.send(new DatagramPacket(data, data.length, target));
        } catch (Exception e) {
            LogUtils.e("udp send", e);
        }
    }

    private static void close(Socket socket) {
        try {
            socket.close();
        } catch (IOException ignored) {
        }
    }

    private static void sleep(long ms) {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException ignored) {
        }
    }
}
