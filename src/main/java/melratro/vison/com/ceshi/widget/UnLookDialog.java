/*
 * Dialog without a window title that inflates its own layout and offers setters for the title text
 * and size, the message, and the slide bar's unlock listener.
 */
package melratro.vison.com.ceshi.widget;

import android.app.Dialog;
import android.content.Context;
import android.view.Window;
import android.widget.TextView;

import com.valdelix.baselibrary.widgets.SlideUnLockView;

import melratro.vison.com.ceshi.R;

/**
 * Title, message and a slide-to-unlock bar. The listener decides what happens on success (the
 * caller dismisses the dialog there).
 */
public class UnLookDialog extends Dialog {

    private TextView titleTv;
    private TextView messageTv;
    private SlideUnLockView slideUnLockView;

    public UnLookDialog(Context context) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_unlock);
        // The views are looked up once, right after setContentView, so every setter works as soon
        // as the constructor returns.
        titleTv = findViewById(R.id.unlock_title_tv);
        messageTv = findViewById(R.id.unlock_message_tv);
        slideUnLockView = findViewById(R.id.unlock_slide_view);
    }

    /**
     * This two-argument overload writes to the layout's own title view; setTextSize(float) takes
     * the size in sp.
     */
    public void setTitle(int resId, int textSizeSp) {
        titleTv.setText(resId);
        titleTv.setTextSize(textSizeSp);
    }

    public void setMessage(int resId) {
        messageTv.setText(resId);
    }

    public void setOnUnLockListener(SlideUnLockView.OnUnLockListener listener) {
        slideUnLockView.setOnUnLockListener(listener);
    }
}
