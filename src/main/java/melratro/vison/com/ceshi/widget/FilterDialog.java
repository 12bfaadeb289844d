/*
 * Dialog with three seek bars, each from 0 to 255, that send brightness, contrast and saturation
 * values over the application's TCP connection while the user drags them. Each progress change
 * updates a percent label and passes a five-byte command from changed to
 * MyApplication.writeTCPCmd. Save stores the three values through SPUtils and closes the dialog. A
 * touch outside the window reloads the stored values, while Reset restores the built-in defaults
 * without storing them.
 */
package melratro.vison.com.ceshi.widget;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.SeekBar;
import android.widget.TextView;

import com.valdelix.baselibrary.utils.LogUtils;

import java.text.NumberFormat;

import melratro.vison.com.ceshi.R;
import melratro.vison.com.ceshi.application.MyApplication;
import melratro.vison.com.ceshi.utils.SPUtils;

public class FilterDialog extends Dialog implements SeekBar.OnSeekBarChangeListener {

    private View contentView;

    private Context context;

    SeekBar sbBright;
    TextView tvBright;

    SeekBar sbContrast;
    TextView tvContrast;

    SeekBar sbSaturation;
    TextView tvSaturation;

    Button btnReset;
    Button btnSave;

    /**
     * SPUtils keys for the saved bar values, written only by the Save button.
     */
    private final String BRIGHT_PRO = "bright_pro";
    private final String CONTRAST_PRO = "contrast_pro";
    private final String SATURATION_PRO = "saturation_pro";
    /**
     * Used when nothing is saved and by Reset, on the 0 to 255 bar scale; 144 shows as 56%.
     */
    public static final int BRIGHT_VALUE = 144;
    public static final int CONTRAST_VALUE = 18;
    public static final int SATURATION_VALUE = 96;

    public FilterDialog(@NonNull Context context) {
        super(context, R.style.filterDialog);
        this.context = context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        contentView = LayoutInflater.from(context).inflate(R.layout.dialog_filter, null);
        setContentView(contentView);

        setCancelable(true);
        WindowManager.LayoutParams params = getWindow().getAttributes();
        params.gravity = Gravity.CENTER;
        int w = getContext().getResources().getDisplayMetrics().widthPixels;
        // Two thirds of the screen width: a 1080 px wide screen gives a 720 px wide dialog.
        params.width = w * 2 / 3;
        getWindow().setAttributes(params);

        // initView has to follow setContentView, because it looks up views in the inflated layout.
        initView();
    }

    private void initView() {
        sbBright = findViewById(R.id.sb_bright);
        tvBright = findViewById(R.id.tv_bright);

        sbContrast = findViewById(R.id.sb_contrast);
        tvContrast = findViewById(R.id.tv_contrast);

        sbSaturation = findViewById(R.id.sb_saturation);
        tvSaturation = findViewById(R.id.tv_saturation);

        btnReset = findViewById(R.id.btn_reset);
        btnSave = findViewById(R.id.btn_save);

        sbBright.setMax(255);
        sbContrast.setMax(255);
        sbSaturation.setMax(255);

        // Listeners are attached before setDefault runs, so loading the stored values fills the
        // labels and sends every value that differs from the bar's current one.
        sbBright.setOnSeekBarChangeListener(this);
        sbContrast.setOnSeekBarChangeListener(this);
        sbSaturation.setOnSeekBarChangeListener(this);

        btnReset.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                reset();
            }
        });

        btnSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only this button persists the bars, so values left by dragging or by Reset are
                // not kept unless saved.
                SPUtils.getInstance().put(BRIGHT_PRO, sbBright.getProgress());
                SPUtils.getInstance().put(CONTRAST_PRO, sbContrast.getProgress());
                SPUtils.getInstance().put(SATURATION_PRO, sbSaturation.getProgress());

                dismiss();
            }
        });

        setDefault();
    }

    /**
     * Each bar falls back to its default constant when its key has never been saved.
     */
    private void setDefault() {
        sbBright.setProgress(SPUtils.getInstance().getInt(BRIGHT_PRO, BRIGHT_VALUE));
        sbContrast.setProgress(SPUtils.getInstance().getInt(CONTRAST_PRO, CONTRAST_VALUE));
        sbSaturation.setProgress(SPUtils.getInstance().getInt(SATURATION_PRO, SATURATION_VALUE));
    }

    /**
     * Throws away unsaved dragging by reloading the stored values. Each bar that changes goes
     * through onProgressChanged, so its value is sent again.
     */
    private void onTouchOutside() {
        setDefault();
    }

    @Override
    public boolean onTouchEvent(@NonNull MotionEvent event) {
        // Dialog.onTouchEvent receives touches that no view in the window handled, including
        // touches outside it.
        if (isOutOfBounds(getContext(), event)) {
            onTouchOutside();
        }
        return super.onTouchEvent(event);
    }

    /**
     * Coordinates are relative to the window, so a touch counts as outside only past the decor
     * view's edges plus the scaled window touch slop. With a slop of 16, x = -10 still counts as
     * inside.
     */
    private boolean isOutOfBounds(Context context, MotionEvent event) {
        final int x = (int) event.getX();
        final int y = (int) event.getY();
        final ViewConfiguration vc = ViewConfiguration.get(context);
        final int slop = vc.getScaledWindowTouchSlop();
        final View decorView = getWindow().getDecorView();
        return (x < -slop) || (y < -slop)
                || (x > (decorView.getWidth() + slop))
                || (y > (decorView.getHeight() + slop));
    }

    private void reset() {
        sbBright.setProgress(BRIGHT_VALUE);
        sbContrast.setProgress(CONTRAST_VALUE);
        sbSaturation.setProgress(SATURATION_VALUE);
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        NumberFormat numberFormat = NumberFormat.getInstance();
        // 不保留小数
        numberFormat.setMaximumFractionDigits(0);
        // Progress 144 gives 144 / 255 * 100 = 56.47, which is formatted as 56%; 255 gives 100%.
        String result = numberFormat.format((float) progress / 255 * 100) + "%";
        switch (seekBar.getId()) {
            case R.id.sb_bright:
                // The type byte picks which setting the command carries. Label and command update
                // on every change, whether it comes from the user or from setProgress.
                changed((byte) 0x6c, progress);
                tvBright.setText(result);
                break;
            case R.id.sb_contrast:
                changed((byte) 0x64, progress);
                tvContrast.setText(result);
                break;
            case R.id.sb_saturation:
                changed((byte) 0x62, progress);
                tvSaturation.setText(result);
                break;
        }

    }

    private void changed(byte sType, int progress) {
        // The first three bytes are the fixed characters t, u and s, followed by the type byte and
        // the progress. The cast keeps the low eight bits, so 200 is stored as the signed byte -56
        // with the same bits.
        byte[] bytes = new byte[5];
        bytes[0] = 't';
        bytes[1] = 'u';
        bytes[2] = 's';
        bytes[3] = sType;
        bytes[4] = (byte) progress;
        LogUtils.i(bytes);
        MyApplication.getInstance().writeTCPCmd(bytes);
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {

    }
}
