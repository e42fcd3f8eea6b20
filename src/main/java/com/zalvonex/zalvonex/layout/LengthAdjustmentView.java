/*
 * Lets the user set a length with three pickers for feet, inches and 32nds of an inch, while the
 * value is exchanged in meters. A change in any picker converts the current values through
 * toMeters and passes the result to the hosting activity's setSelectedWallLength. fromMeters does
 * the reverse to preset the pickers. The view has to be hosted by a FloorPlanDetailActivity, which
 * it finds by unwrapping its context.
 */
package com.zalvonex.zalvonex.layout;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.NumberPicker;

import com.zalvonex.zalvonex.R;
import com.zalvonex.zalvonex.activities.FloorPlanDetailActivity;

public class LengthAdjustmentView extends LinearLayout {
    private NumberPicker feetPicker;
    private NumberPicker inchPicker;
    private NumberPicker fractionPicker;

    /**
     * Follows the chain of wrapped base contexts to the first Activity and returns null if the
     * chain ends without one.
     */
    private Activity getActivity () {
        Context context = getContext();
        while (context instanceof ContextWrapper) {
            if (context instanceof Activity) {
                return (Activity)context;
            }
            context = ((ContextWrapper)context).getBaseContext();
        }
        return null;
    }

    public LengthAdjustmentView(Context context, AttributeSet attrs) {
        super(context, attrs);

        // Inflation has to come first, because the findViewById lookups below need the pickers to
        // be children of this view.
        LayoutInflater.from(getContext()).inflate(R.layout.layout_adjust_length, this);

        feetPicker = findViewById(R.id.feetpicker);
        String[] feetLabels = new String[100];
        for (int i = 0; i < 100; i++)
            feetLabels[i] = String.valueOf(i) + '\u2032';
        feetPicker.setMinValue(0);
        feetPicker.setMaxValue(99);
        feetPicker.setDisplayedValues(feetLabels);

        String[] inchLabels = new String[12];
        for (int i = 0; i < 12; i++)
            inchLabels[i] = String.valueOf(i) + '\u2033';
        inchPicker = findViewById(R.id.inchpicker);
        inchPicker.setMinValue(0);
        inchPicker.setMaxValue(11);
        inchPicker.setDisplayedValues(inchLabels);

        // Labels in 32nds of an inch, reduced to lowest terms
        String[] fractionLabels = new String[32];
        // Halves the numerator and denominator while the numerator is even. For example, 12/32
        // becomes 6/16 and then 3/8. Index 0 is shown as a plain 0.
        for (int i = 0; i < 32; i++) {
            if (i > 0) {
                int n = i, d = 32;
                while (n > 0 && n % 2 == 0) {
                    n >>= 1;
                    d >>= 1;
                }
                fractionLabels[i] = String.valueOf(n) + '/' + String.valueOf(d) + '\u2033';
            } else {
                fractionLabels[i] = "0";
            }
        }
        fractionPicker = findViewById(R.id.fractionpicker);
        fractionPicker.setMaxValue(0);
        fractionPicker.setMaxValue(31);
        fractionPicker.setDisplayedValues(fractionLabels);

        feetPicker.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                // The cast throws when the host activity is of another type. A null host leads to
                // a failure on the next call.
                FloorPlanDetailActivity activity = (FloorPlanDetailActivity)getActivity();
                activity.setSelectedWallLength(toMeters());
            }
        });

        inchPicker.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                FloorPlanDetailActivity activity = (FloorPlanDetailActivity)getActivity();
                activity.setSelectedWallLength(toMeters());
            }
        });

        fractionPicker.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                FloorPlanDetailActivity activity = (FloorPlanDetailActivity)getActivity();
                activity.setSelectedWallLength(toMeters());
            }
        });
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
    }

    private void init(AttributeSet attrs, int defStyle) {
    }

    private float toMeters() {
        int feet = feetPicker.getValue();
        int inch = inchPicker.getValue();
        int fraction = fractionPicker.getValue();
        // Converts each unit to centimetres exactly. For example, 5 ft 3 in and 16/32 gives 152.4
        // + 7.62 + 1.27 = 161.29 cm, which is returned as 1.6129 m.
        float centimeters = feet * 30.48f + inch * 2.54f + fraction * 2.54f / 32;
        return centimeters / 100;
    }

    public void fromMeters(float m) {
        // Works in centimetres: it takes off whole feet, then whole inches, then rounds what
        // remains to the nearest 32nd.
        m = m * 100;
        int feet = (int) (m / 30.48f);
        m -= feet * 30.48f;
        float inches = m / 2.54f;
        int inch = (int) inches;
        inches -= inch;
        int fraction = Math.round(inches * 32);
        // Rounding can produce 32/32, which carries into the inches and, at 12 inches, into the
        // feet. For example, a remainder of 11.99 inches becomes feet + 1 with 0 inches and a
        // fraction of 0.
        if (fraction == 32) {
            inch++;
            if (inch == 12) {
                feet++;
                fraction = 0;
                inch = 0;
            } else {
                fraction = 0;
            }
        }
        feetPicker.setValue(feet);
        inchPicker.setValue(inch);
        fractionPicker.setValue(fraction);
    }
}
