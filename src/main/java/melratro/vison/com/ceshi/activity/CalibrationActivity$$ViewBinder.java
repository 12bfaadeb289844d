/*
 * Connects CalibrationActivity to its layout: bind finds each view by id in source, casts it into
 * the activity's matching field, and gives the back and next buttons click listeners that forward
 * to the activity's onClick. unbind clears the four fields again.
 */
package melratro.vison.com.ceshi.activity;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.valdelix.baselibrary.widgets.CustomButton;

import melratro.vison.com.ceshi.R;

public class CalibrationActivity$$ViewBinder<T extends CalibrationActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // findRequiredView fails, quoting the description string, if the id is not in the layout.
    view = finder.findRequiredView(source, R.id.iv_cal_text, "field 'ivCalText'");
    target.ivCalText = finder.castView(view, R.id.iv_cal_text, "field 'ivCalText'");
    view = finder.findRequiredView(source, R.id.iv_cal_anim, "field 'ivCalAnim'");
    target.ivCalAnim = finder.castView(view, R.id.iv_cal_anim, "field 'ivCalAnim'");
    view = finder.findRequiredView(source, R.id.btn_back, "field 'btnBack' and method 'onClick'");
    target.btnBack = finder.castView(view, R.id.btn_back, "field 'btnBack'");
    // DebouncingOnClickListener collapses rapid repeated taps before they reach onClick.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View clicked) {
        target.onClick(clicked);
      }
    });
    view = finder.findRequiredView(source, R.id.btn_next, "field 'btnNext' and method 'onClick'");
    target.btnNext = finder.castView(view, R.id.btn_next, "field 'btnNext'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View clicked) {
        target.onClick(clicked);
      }
    });
  }

  /**
   * Only the fields are cleared; the click listeners stay on the views.
   */
  @Override public void unbind(T target) {
    target.ivCalText = null;
    target.ivCalAnim = null;
    target.btnBack = null;
    target.btnNext = null;
  }
}
