package com.valdelix.baselibrary.widgets;

import android.content.Context;
import android.util.AttributeSet;

/**
 * 摇杆 inside MyRockerGroupView, which feeds it synthetic touch events centred on the rocker.
 * One max for both axes.
 */
public class MyRockerView extends RockerView {

    public MyRockerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setValueMax(int valueMax) {
        setMaxX(valueMax);
        setMaxY(valueMax);
    }

    public int getValueMax() {
        return maxX;
    }

    /** Moves the knob so that X reads valueX. */
    public void setValueX(int valueX) {
        knobX = valueX * 2f / maxX - 1;
        this.valueX = valueX;
        invalidate();
    }

    /** Moves the knob so that Y reads valueY (Y grows upwards). */
    public void setValueY(int valueY) {
        knobY = 1 - valueY * 2f / maxY;
        this.valueY = valueY;
        invalidate();
    }
}
