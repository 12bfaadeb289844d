/*
 * Walks the user through two calibration stages, level first and then compass, before opening
 * LiHuangControlActivity. The current stage lives in mNextFlag and advances either from the next
 * button or from a success message sent by the device. The screen registers itself as the
 * application's AnalysisListener in onCreate so that data receives typed byte messages. Type 4027
 * messages are read as GBK text and searched for the level-success and compass-success phrases.
 * Chinese and other locales get different animation drawables at each stage.
 */
package melratro.vison.com.ceshi.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.bumptech.glide.Glide;
import com.valdelix.baselibrary.base.BaseActivity;
import com.valdelix.baselibrary.listeners.AnalysisListener;
import com.valdelix.baselibrary.widgets.CustomButton;

import java.io.UnsupportedEncodingException;

import melratro.vison.com.ceshi.R;
import melratro.vison.com.ceshi.application.MyApplication;
import melratro.vison.com.ceshi.utils.LanguageUtils;

public class CalibrationActivity extends BaseActivity implements AnalysisListener {

    @Bind(R.id.iv_cal_text)
    ImageView ivCalText;
    @Bind(R.id.iv_cal_anim)
    ImageView ivCalAnim;
    @Bind(R.id.btn_back)
    CustomButton btnBack;
    @Bind(R.id.btn_next)
    Button btnNext;

    /**
     * 1 while the level stage is shown, 2 once the compass stage is shown; it is never set back to
     * 1.
     */
    private int mNextFlag = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setFullscreen();
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_calibration);
        ButterKnife.bind(this);
        // From here on data receives the application's incoming messages.
        MyApplication.getInstance().setAnalysisListener(this);

        // The first-stage animation is loaded without asGif, unlike the compass animations below.
        if (LanguageUtils.isChinese(this)){
            Glide.with(this).load(R.drawable.ic_level_animzh).into(ivCalAnim);
        }else {
            Glide.with(this).load(R.drawable.ic_level_anim).into(ivCalAnim);
        }
    }

    @OnClick({R.id.btn_back, R.id.btn_next})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_back:
                finish();
                break;
            case R.id.btn_next:
                // The first press shows the compass stage; a second press opens the control screen
                // even if the device has reported nothing.
                if (mNextFlag == 1) {
                    ivCalText.setImageResource(R.drawable.ic_compass_cal);
                    if (LanguageUtils.isChinese(this)){
                        Glide.with(this).load(R.drawable.ic_compass_animzh).asGif().into(ivCalAnim);
                    }else {
                        Glide.with(this).load(R.drawable.ic_compass_anim).asGif().into(ivCalAnim);
                    }
                    mNextFlag = 2;
                } else {
                    startActivity(LiHuangControlActivity.class);
                    finish();
                }
                break;
        }
    }

    @Override
    public void finish() {
        super.finish();
        // Data stops reaching this screen once it closes; the control screen sets itself when it
        // opens.
        MyApplication.getInstance().setAnalysisListener(null);
    }

    @Override
    public void data(int type, byte[] data) {
        // Only messages of type 4027 are examined; every other type is ignored.
        if (type == 4027) {
            // If decoding fails the text stays empty, neither phrase matches and nothing changes.
            String result = "";
            try {
                result = new String(data, "GBK");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            // Has the same effect as the first press of next, and repeats the image loads if the
            // phrase arrives again.
            if (result.contains("水平校准成功")){
                ivCalText.setImageResource(R.drawable.ic_compass_cal);
                if (LanguageUtils.isChinese(this)){
                    Glide.with(this).load(R.drawable.ic_compass_animzh).asGif().into(ivCalAnim);
                }else {
                    Glide.with(this).load(R.drawable.ic_compass_anim).asGif().into(ivCalAnim);
                }
                mNextFlag = 2;
            }
            // Compass success counts only in stage 2. A message carrying both phrases first moves
            // to stage 2 above and then opens the control screen straight away.
            if (result.contains("指南针校准成功") && mNextFlag == 2) {
                startActivity(LiHuangControlActivity.class);
                finish();
            }

        }
    }
}
