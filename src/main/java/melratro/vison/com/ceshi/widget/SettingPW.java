/*
 * Full-screen popup for editing flight settings. Distance, altitude and return height sit on
 * offset sliders, alongside novice, VR and reverse switches. Each show() reloads every control
 * from SettingSPUtils, and moving a slider only updates its label. Save starts a shared background
 * thread that writes a 12-byte command through MyApplication's TCP writer until an outside caller
 * reports success through sendSuccess(). Only that method stores the slider values and the novice
 * flag and closes the progress dialog and the popup. The VR and reverse switches store their state
 * as soon as they are toggled.
 */
package melratro.vison.com.ceshi.widget;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.SeekBar;
import android.widget.Switch;
import android.widget.TextView;

import com.valdelix.baselibrary.helper.FunctionHelper;
import com.valdelix.baselibrary.listeners.OnSwitchVRModeListener;
import com.valdelix.baselibrary.utils.AppUtils;
import com.valdelix.baselibrary.utils.FunctionUtils;
import com.valdelix.baselibrary.utils.LogUtils;
import com.valdelix.baselibrary.widgets.CustomButton;

import melratro.vison.com.ceshi.R;
import melratro.vison.com.ceshi.application.MyApplication;
import melratro.vison.com.ceshi.utils.LanguageUtils;
import melratro.vison.com.ceshi.utils.SettingSPUtils;
import melratro.vison.com.ceshi.utils.TransformationUtils;

public class SettingPW implements SeekBar.OnSeekBarChangeListener, CompoundButton.OnCheckedChangeListener {


    private Context context;

    /***正在发送设置参数的线程***/
    public static SendSetThread sendSetThread;

    /**
     * 发送设置成功
     */
    private volatile boolean sendSuccess;
    /**
     * Passes of the send loop; each save starts the count again, so a loop on its last pass still
     * sends the new values.
     */
    private volatile int sendCount;
    /**
     * Created on the first save and reused after that. An outside touch closes it but leaves the
     * send loop running.
     */
    private ProgressDialog saveFlyParamPd;

    private SettingSPUtils settingSPUtils;

    private boolean chinese;

    private PopupWindow settingFlyParamPw;
    private TextView altitudeTv,distanceTv,distanceHintTv;
    private TextView returnTv;


    private SeekBar altitudeSb,distanceSb;
    private SeekBar returnSb;




    /**
     * 是否为新手模式
     */
    private Switch noviceSwitch;
    /**
     * 是否是VR模式
     */
    private Switch vrSwitch;
    /**反向**/
    private Switch revSwitch;

    /**
     * Mirror the VR and reverse switches and are read through isVr() and isReverse().
     */
    private boolean isVr=false;
    private boolean isReverse=false;

    private LinearLayout mLinearLayout;
    private CustomButton backBtn;
    private Button saveBtn;


    /**
     * The content view is inflated and wired once. initView() loads stored values here and again
     * on every show(). The popup is focusable and fills its parent in both directions.
     */
    public SettingPW(Context context) {
        this.context = context;

        chinese = AppUtils.isChinese();
        settingSPUtils = new SettingSPUtils(context);

        View contentView = LayoutInflater.from(context).inflate(R.layout.view_setting_fly_param2, null);
        backBtn = contentView.findViewById(R.id.back_btn);


        noviceSwitch = contentView.findViewById(R.id.novice_switch);
        vrSwitch = contentView.findViewById(R.id.vr_switch);
        revSwitch = contentView.findViewById(R.id.rev_switch);


        mLinearLayout = contentView.findViewById(R.id.distance_layout);
        distanceSb = contentView.findViewById(R.id.distance_sb);
        distanceTv = contentView.findViewById(R.id.distance_tv);

        altitudeSb = contentView.findViewById(R.id.altitude_sb);
        altitudeTv = contentView.findViewById(R.id.altitude_tv);

        returnSb = contentView.findViewById(R.id.return_sb);
        returnTv = contentView.findViewById(R.id.return_tv);

        saveBtn = contentView.findViewById(R.id.save_btn);

        distanceHintTv = contentView.findViewById(R.id.flight_distance_hint_tv);


        initView();

        initListener();
        settingFlyParamPw = new PopupWindow(contentView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
    }

    /**
     * Slider lower bounds, set in initView(). A SeekBar starts at 0, so each slider holds its
     * value minus the minimum: distance 20..2000 as progress 0..1980, altitude and return height
     * 10..120 as progress 0..110. Because they are static, every instance shares them.
     */
    private static  int MIN_DISTANCE;
    private static  int MIN_ALTITUDE ;
    private static  int MIN_RETURN;
    private void initView() {
        boolean novice = settingSPUtils.isNovice();
        int distance = settingSPUtils.getDistance();
        int altitude = settingSPUtils.getFlyAltitude();
        int flyReturn = settingSPUtils.getFlyReturn();
        isReverse=settingSPUtils.isReverse();
        isVr=settingSPUtils.isVR();

        LogUtils.i(novice, distance, altitude);

        MIN_DISTANCE=20;
        // The max is the span above the minimum: 2000 - 20 = 1980.
        distanceSb.setMax(2000-MIN_DISTANCE);

        MIN_ALTITUDE=10;
        altitudeSb.setMax(120-MIN_ALTITUDE);
        distanceHintTv.setText(R.string.flight_distance_hint2);



        MIN_RETURN=10;
        returnSb.setMax(120-MIN_RETURN);


        // Stored values are shifted into progress; for example, a stored altitude of 50 becomes
        // progress 40.
        distanceSb.setProgress(distance - MIN_DISTANCE);
        altitudeSb.setProgress(altitude - MIN_ALTITUDE);
        returnSb.setProgress(flyReturn - MIN_RETURN);

        // A reload from show() finds the switch listeners attached; they come off while the
        // switches are set, so no switch handler runs.
        noviceSwitch.setOnCheckedChangeListener(null);
        revSwitch.setOnCheckedChangeListener(null);
        vrSwitch.setOnCheckedChangeListener(null);
        noviceSwitch.setChecked(novice);
        revSwitch.setChecked(isReverse);
        vrSwitch.setChecked(isVr);


        distanceTv.setText(String.valueOf(distance));
        altitudeTv.setText(String.valueOf(altitude));
        returnTv.setText(String.valueOf(flyReturn));



        // In novice mode all three sliders stay locked at the stored values.
        distanceSb.setEnabled(!novice);
        altitudeSb.setEnabled(!novice);
        returnSb.setEnabled(!novice);

        // Listeners are attached after the values are set, so loading does not run the switch
        // handlers.
        distanceSb.setOnSeekBarChangeListener(this);
        altitudeSb.setOnSeekBarChangeListener(this);
        returnSb.setOnSeekBarChangeListener(this);
        noviceSwitch.setOnCheckedChangeListener(this);
        revSwitch.setOnCheckedChangeListener(this);
        vrSwitch.setOnCheckedChangeListener(this);
    }

    private void initListener() {
        backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        saveBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The dialog is built lazily because the context is only needed once a save
                // actually happens.
                if (saveFlyParamPd == null) {
                    saveFlyParamPd = new ProgressDialog(context);
                    saveFlyParamPd.setCanceledOnTouchOutside(true);
                    saveFlyParamPd.setMessage("saving...");

                }

                saveFlyParamPd.show();
                sendSuccess = false;
                // sendSuccess is reset here and again in sendSettingData(). A loop that is still
                // running therefore keeps retrying with the current values, five passes anew.
                sendSettingData();
            }
        });
    }


    /**
     * Reloading discards any slider changes that sendSuccess() never confirmed, because only that
     * method stores them.
     */
    public void show(View view) {

        initView();
        settingFlyParamPw.showAtLocation(view, Gravity.CENTER, 0, 0);
    }

    public void dismiss()
    {
        if (settingFlyParamPw != null) {
            settingFlyParamPw.dismiss();
        }
    }


    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Each label shows the progress plus that slider's minimum; for example, distance progress
        // 180 shows 200.
        switch (seekBar.getId()) {
            case R.id.altitude_sb:
                altitudeTv.setText(String.valueOf(altitudeSb.getProgress() + MIN_ALTITUDE));
                break;

            case R.id.distance_sb:
                distanceTv.setText(String.valueOf((distanceSb.getProgress()) + MIN_DISTANCE));
                break;
            case R.id.return_sb:
                returnTv.setText(String.valueOf((returnSb.getProgress()) + MIN_RETURN));
                break;
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {

    }

    /**
     * These three convert progress back to real values. sendSuccess() reads them, and so does the
     * send thread on every pass.
     */
    private int getDistance() {
        return distanceSb.getProgress() + MIN_DISTANCE;
    }

    private int getFlyAltitude() {
        return altitudeSb.getProgress() + MIN_ALTITUDE;
    }

    private int getFlyReturn()
    {
        return returnSb.getProgress()+MIN_RETURN;
    }

    /**
     * Called from outside once the settings are acknowledged. Setting the flag ends the send loop
     * at its next check, at most one 2 s pause later. Only the sliders and the novice flag are
     * stored here, because VR and reverse were stored when toggled.
     */
    public void sendSuccess() {
        sendSuccess = true;
        settingSPUtils.setNovice(noviceSwitch.isChecked());

        settingSPUtils.setDistance(getDistance());
        settingSPUtils.setFlyAltitude(getFlyAltitude());

        settingSPUtils.setFlyReturn(getFlyReturn());

        if (saveFlyParamPd != null) {
            saveFlyParamPd.dismiss();
        }
        if (settingFlyParamPw != null && settingFlyParamPw.isShowing()) {
            settingFlyParamPw.dismiss();
        }
    }

    /**
     * Resetting the count restarts the budget of 5 passes. A thread is started only when the
     * static handle is null. A running thread picks up the current slider values anyway, because
     * it reads them on every pass.
     */
    public void sendSettingData() {
        sendSuccess = false;
        sendCount = 0;

        if (sendSetThread == null) {
            sendSetThread = new SendSetThread();
            sendSetThread.start();
        }
    }


    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        if (buttonView.getId() == R.id.novice_switch) {
            // Turning novice on restores the SettingSPUtils defaults and locks the sliders.
            // setProgress also fires onProgressChanged, and the labels are set directly as well.
            if (isChecked) {
                distanceSb.setEnabled(false);
                altitudeSb.setEnabled(false);
                returnSb.setEnabled(false);

                distanceSb.setProgress(SettingSPUtils.DEFAULT_DISTANCE-MIN_DISTANCE);
                altitudeSb.setProgress(SettingSPUtils.DEFAULT_FLY_ALTITUDE-MIN_ALTITUDE);
                returnSb.setProgress(SettingSPUtils.DEFAULT_RETURN_HEIGHT-MIN_RETURN);


                distanceTv.setText(String.valueOf(SettingSPUtils.DEFAULT_DISTANCE));
                altitudeTv.setText(String.valueOf(SettingSPUtils.DEFAULT_FLY_ALTITUDE));
                returnTv.setText(String.valueOf(SettingSPUtils.DEFAULT_RETURN_HEIGHT));

            } else {
                // Leaving novice mode needs confirmation. Only the positive answer unlocks the
                // sliders and raises distance to its 2000 maximum; the negative one turns the
                // switch back on.
                AlertDialog.Builder builder = new AlertDialog.Builder(context);
                // The dialog can't be cancelled, so the user must pick one of the two buttons.
                builder.setCancelable(false);
                builder.setMessage(context.getString(R.string.quit_beginner_mode_hint));
                builder.setNegativeButton(context.getString(R.string.quit_beginner_mode_no), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        // Re-checking the switch runs this handler again with isChecked true,
                        // which restores the defaults and locks the sliders.
                        noviceSwitch.setChecked(true);
                    }
                });
                builder.setPositiveButton(context.getString(R.string.quit_beginner_mode_yes), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        distanceSb.setEnabled(true);
                        altitudeSb.setEnabled(true);
                        returnSb.setEnabled(true);
                        // Only distance jumps to 2000 (progress 1980). Altitude and return height
                        // keep the novice defaults until the user moves them.
                        distanceSb.setProgress(2000-MIN_DISTANCE);
                        distanceTv.setText(String.valueOf(2000));
                    }
                });
                builder.show();
            }
        }




        // switchVRMode reports the resulting mode through onOpen() or onClose(), which set isVr.
        // The switch and the stored flag then take isVr as it stands after the call returns, not
        // isChecked.
        if(buttonView.getId()==R.id.vr_switch)
        {
            FunctionHelper.switchVRMode(new OnSwitchVRModeListener() {
                @Override
                public void onOpen() {
                    isVr=true;
                }

                @Override
                public void onClose() {
                    isVr=false;
                }
            });
            // Calling setChecked with the value the switch already holds raises no new event,
            // because CompoundButton notifies only on a change.
            vrSwitch.setChecked(isVr);
            settingSPUtils.setVR(isVr);
        }
        // isReverse follows the switch, so the setChecked below matches the current state and
        // fires nothing.
        if(buttonView.getId()==R.id.rev_switch)
        {
            isReverse=isChecked;
            revSwitch.setChecked(isReverse);
            settingSPUtils.setReverse(isReverse);
            FunctionUtils.switchRev();
        }
    }


    /**
     * Sends the 12-byte settings packet up to 5 times from the last save, 2 s apart. It stops early
     * once sendSuccess is set.
     */
    public class SendSetThread extends Thread {
        private SendSetThread() {
        }

        @Override
        public void run() {

            // The count is incremented before sendSuccess is checked, so counts 0 through 4 give
            // at most 5 sends, about 10 s in all.
            while (sendCount++ < 5 && !sendSuccess) {
                // Bytes 0 to 3 are fixed; bytes 4 to 10 carry the current values; byte 11 is the
                // checksum.
                byte[] cmd = new byte[12];
                cmd[0] = (byte) 0x5A;
                cmd[1] = (byte) 0x56;
                cmd[2] = (byte) 0x08;//长度
                cmd[3] = (byte) 0x06;
                // Altitude is at most 120, so it fits in a signed byte unchanged.
                cmd[4] = (byte) getFlyAltitude();

                // Distances up to 250 go in this byte directly. Larger ones send the fixed byte -6
                // and rely on the full value in bytes 9 and 10.
                if(getDistance()>250)
                {
                    cmd[5] =  (byte)-6;
                }else
                {
                    cmd[5] = (byte) getDistance();
                }

                cmd[6] = (byte) getFlyReturn();
                // The novice flag is encoded as one of two fixed byte values.
                if (noviceSwitch.isChecked()) {
                    cmd[7] = (byte) 0x2F;
                } else {
                    cmd[7] = (byte) 0x20;
                }

                byte lan;

                // The language byte is 1 for Chinese and 0 for anything else.
                if(LanguageUtils.isChinese(context))
                {
                    lan=(byte) 0x01;
                }else
                {
                    lan=(byte) 0x00;
                }

                cmd[8] = lan;

                // The full distance, up to 2000, fits in a short. TransformationUtils decides the
                // byte order.
                byte[] d = TransformationUtils.shortToByte(((short)getDistance()));
                cmd[9]=d[0];
                cmd[10]=d[1];
                // The checksum XORs bytes 2 through 10, so the two leading header bytes are left
                // out.
                cmd[11] = (byte) (cmd[2] ^ cmd[3] ^ cmd[4] ^ cmd[5] ^ cmd[6] ^ cmd[7]^cmd[8]^cmd[9]^cmd[10]);
                MyApplication.getInstance().writeTCPCmd(cmd);
                try {
                    // Sends are spaced 2 s apart. An interrupt is only logged, and the loop goes
                    // on.
                    Thread.sleep(2000);
                } catch (InterruptedException e) {
                    LogUtils.e(e);
                }
            }
            // Clearing the static handle lets the next sendSettingData() start a fresh thread.
            sendSetThread = null;
        }
    }

    public boolean isVr()
    {
        return isVr;
    }
    public boolean isReverse()
    {
        return isReverse;
    }
}
