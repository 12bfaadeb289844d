/*
 * Wraps a non-cancelable AlertDialog whose window shows an inflated list of language entries plus
 * a cancel entry. Callers attach their own click listener to each language entry; only the cancel
 * entry is wired here, and it dismisses the dialog. The dialog must be opened through show, which
 * is where the custom layout replaces the dialog's own.
 */
package melratro.vison.com.ceshi.widget;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import melratro.vison.com.ceshi.R;

public class LanguageDialog {

    private Context context;
    private View contentView;
    private Dialog dialog;
    private TextView languageZh;
    private TextView languageEn;
    private TextView languageJp;
    private TextView languageDe;
    private TextView languageFr;
    private TextView languageIt;
    private TextView languageEs;
    private TextView languageCancel;


    public LanguageDialog(Context context) {
        this.context = context;

        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        // Back presses and outside touches don't close the dialog; it closes through the cancel
        // entry or a call to dismiss.
        builder.setCancelable(false);
        dialog = builder.create();
        contentView = LayoutInflater.from(context).inflate(R.layout.dialog_slide_language, null);
        languageZh = contentView.findViewById(R.id.language_zh);
        languageEn = contentView.findViewById(R.id.language_en);
        languageJp = contentView.findViewById(R.id.language_ja);
        languageDe = contentView.findViewById(R.id.language_de);
        languageFr = contentView.findViewById(R.id.language_fr);
        languageIt = contentView.findViewById(R.id.language_it);
        languageEs = contentView.findViewById(R.id.language_es);
        languageCancel = contentView.findViewById(R.id.language_cancel);

        languageCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }

    /**
     * Listeners set through these methods don't close the dialog, so the caller has to call
     * dismiss when it should close.
     */
    public void setLanguageZhClick(View.OnClickListener listener) {
        languageZh.setOnClickListener(listener);
    }

    public void setLanguageEnClick(View.OnClickListener listener) {
        languageEn.setOnClickListener(listener);
    }

    public void setLanguageJpClick(View.OnClickListener listener) {
        languageJp.setOnClickListener(listener);
    }

    public void setLanguageFrClick(View.OnClickListener listener) {
        languageFr.setOnClickListener(listener);
    }

    public void setLanguageDeClick(View.OnClickListener listener) {
        languageDe.setOnClickListener(listener);
    }

    public void setLanguageItClick(View.OnClickListener listener) {
        languageIt.setOnClickListener(listener);
    }

    public void setLanguageEsClick(View.OnClickListener listener) {
        languageEs.setOnClickListener(listener);
    }


    public void show() {
        dialog.show();
        // Set after show because AlertDialog builds its own content on first show, which would
        // replace a view set earlier.
        dialog.getWindow().setContentView(contentView);
        // A null background removes the window's default frame, so only the layout's own drawing
        // shows.
        dialog.getWindow().setBackgroundDrawable(null);
    }

    public void dismiss() {
        dialog.dismiss();
    }
}
