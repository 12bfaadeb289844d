/*
 * Streams the current flight controls: other threads write the volatile fields through the
 * setters, and this loop packs them, both rockers and the gimbal value into an eight-byte body
 * each cycle. Flags are not cleared after sending, so a set flag repeats in every frame until it
 * is set back to 0.
 */
package melratro.vison.com.ceshi.thread;

import com.valdelix.baselibrary.widgets.RockerView;

import melratro.vison.com.ceshi.application.MyApplication;
import melratro.vison.com.ceshi.utils.DataTransformUtils;

/**
 * Sends the control frame (type 0x01) every 50 ms: rockers, gimbal, flags, surround radius and
 * rotate. Ends on cancel().
 */
public class LiHuangSendControlThread extends Thread {

    private static final byte TYPE_CONTROL = 0x01;

    // 发送到创建时的应用实例
    private final MyApplication app = MyApplication.getInstance();
    private final RockerView leftRocker;
    private final RockerView rightRocker;

    private volatile boolean isRun = true;
    private volatile int unLockValue;//解锁
    private volatile int toFlyValue;//一键起飞
    private volatile int toLandValue;//一键降落
    private volatile int goHome;//一键返航
    private volatile int surroundValue;//环绕
    private volatile int surroundRadius;//环绕半径（米）
    private volatile int rotate = 64;//跟随转向，64 为不转

    public LiHuangSendControlThread(RockerView leftRocker, RockerView rightRocker) {
        this.leftRocker = leftRocker;
        this.rightRocker = rightRocker;
    }

    @Override
    public void run() {
        while (isRun) {
            // rotate is read once, so body[0] and body[7] come from the same value even if
            // setRotate runs mid-frame.
            int r = rotate;
            byte[] body = new byte[8];
            // 跟随转向时用 rotate*2 代替左摇杆 X
            body[0] = (byte) (r != 64 ? r * 2 : leftRocker.getValueX());
            body[1] = (byte) leftRocker.getValueY();
            body[2] = (byte) rightRocker.getValueX();
            body[3] = (byte) rightRocker.getValueY();
            body[4] = (byte) DataTransformUtils.getInstance().getHolder();
            // Only bit 0 of each flag counts. Unlock plus go home gives 0b1001 = 9; bits 1, 2 and
            // 4 carry take-off, land and surround.
            body[5] = (byte) ((unLockValue & 1) | (toFlyValue & 1) << 1 | (toLandValue & 1) << 2
                    | (goHome & 1) << 3 | (surroundValue & 1) << 4);
            body[6] = (byte) surroundRadius;
            body[7] = (byte) r;
            app.writeTCPCmd(DataTransformUtils.frame(TYPE_CONTROL, body));
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                return;
            }
        }
    }

    public void cancel() {
        // Clearing isRun and interrupting together end the loop both between frames and during the
        // sleep.
        isRun = false;
        interrupt();
    }

    public void setUnLockValue(int unLockValue) {
        this.unLockValue = unLockValue;
    }

    public void setToFlyValue(int toFlyValue) {
        this.toFlyValue = toFlyValue;
    }

    public void setToLandValue(int toLandValue) {
        this.toLandValue = toLandValue;
    }

    public void setGoHome(int goHome) {
        this.goHome = goHome;
    }

    public void setSurroundValue(int surroundValue) {
        this.surroundValue = surroundValue;
    }

    public int getSurroundValue() {
        return surroundValue;
    }

    public void setSurroundRadius(int surroundRadius) {
        this.surroundRadius = surroundRadius;
    }

    public void setRotate(int rotate) {
        this.rotate = rotate;
    }
}
