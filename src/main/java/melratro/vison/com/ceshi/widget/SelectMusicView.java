/*
 * Shows a vertical, scrolling list of tappable text rows: first a "no music" entry with an empty
 * path, then every .wav track AssetsUtils finds in the copied music folder, sorted by file name.
 * Tapping a row passes its MusicBean to the listener and hides the view again.
 */
package melratro.vison.com.ceshi.widget;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.valdelix.baselibrary.utils.ViewUtils;

import java.util.ArrayList;
import java.util.List;

import melratro.vison.com.ceshi.R;
import melratro.vison.com.ceshi.mode.MusicBean;
import melratro.vison.com.ceshi.utils.AssetsUtils;

/**
 * Music picker: a "no music" entry (empty path) then the copied tracks, one row "name  mm:ss"
 * each. A tap reports the track and hides the picker. It starts hidden; EditModeView shows it.
 */
public class SelectMusicView extends ScrollView {

    private OnSelectListener onSelectListener;

    public SelectMusicView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setVisibility(GONE);
        LinearLayout listLayout = new LinearLayout(context);
        listLayout.setOrientation(LinearLayout.VERTICAL);
        addView(listLayout);

        // The rows are built once, in the constructor, so tracks copied after the view is inflated
        // don't appear until it is created again.
        List<MusicBean> beans = new ArrayList<>();
        beans.add(new MusicBean("", context.getString(R.string.music_none), 0));
        beans.addAll(AssetsUtils.getMusicList(context));
        int padding = ViewUtils.dp2px(context, 10);
        for (final MusicBean bean : beans) {
            TextView itemTv = new TextView(context);
            // The empty path marks the "no music" row, which shows its name alone; track rows add
            // two spaces and the duration.
            itemTv.setText(bean.getPath().isEmpty() ? bean.getName() : bean.getName() + "  " + bean.getDuration());
            itemTv.setTextColor(Color.WHITE);
            itemTv.setPadding(padding, padding, padding, padding);
            itemTv.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The listener is called without a null check, so setOnSelectListener must run
                    // before the user can tap a row.
                    onSelectListener.select(bean);
                    setVisibility(GONE);
                }
            });
            listLayout.addView(itemTv);
        }
    }

    public void setOnSelectListener(OnSelectListener listener) {
        onSelectListener = listener;
    }

    public interface OnSelectListener {
        void select(MusicBean bean);
    }
}
