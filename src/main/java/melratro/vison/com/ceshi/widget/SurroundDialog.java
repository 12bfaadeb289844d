/*
 * Dialog with a radius field and OK and Cancel buttons. OK parses the trimmed text as an int,
 * hands it to the input listener and closes the dialog; Cancel only closes it.
 */
package melratro.vison.com.ceshi.widget;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.Toast;

import melratro.vison.com.ceshi.R;

/**
 * Asks the surround radius in metres. OK with an empty or non-numeric entry only shows a toast and
 * the dialog stays open.
 */
public class SurroundDialog extends Dialog {

    private OnInputListener onInputListener;

    public SurroundDialog(Context context) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_surround);
        final EditText radiusEt = findViewById(R.id.surround_radius_et);

        findViewById(R.id.surround_cancel_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        findViewById(R.id.surround_ok_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int radius;
                try {
                    // parseInt also takes a sign, so "-5" is passed on as -5; a number beyond the
                    // int range throws just as non-digits do and ends in the toast.
                    radius = Integer.parseInt(radiusEt.getText().toString().trim());
                } catch (NumberFormatException e) {
                    // 空或非数字
                    Toast.makeText(getContext(), R.string.surround_input_error, Toast.LENGTH_SHORT).show();
                    return;
                }
                // Called without a null check: setOnInputListener has to run before OK can be
                // pressed with a valid number.
                onInputListener.onInput(radius);
                dismiss();
            }
        });
    }

    public void setOnInputListener(OnInputListener listener) {
        onInputListener = listener;
    }

    public interface OnInputListener {
        void onInput(int radius);
    }
}
