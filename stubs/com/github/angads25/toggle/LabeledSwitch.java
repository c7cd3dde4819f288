// Stand-in for angads25 toggle's LabeledSwitch: an on/off switch that reads ON on green or OFF on
// grey. setOn shows a state without telling the listener; a tap flips it and tells the listener.
package com.github.angads25.toggle;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.TextView;

import com.github.angads25.toggle.interfaces.OnToggledListener;

public class LabeledSwitch extends TextView {
    private boolean mOn;
    private OnToggledListener mListener;

    public LabeledSwitch(Context context) {
        this(context, null);
    }

    public LabeledSwitch(Context context, AttributeSet attrs) {
        super(context, attrs);
        setClickable(true);
        setGravity(Gravity.CENTER);
        setOn(false);
    }

    public void setOnToggledListener(OnToggledListener listener) {
        mListener = listener;
    }

    public void setOn(boolean on) {
        mOn = on;
        setText(on ? "ON" : "OFF");
        setTextColor(on ? Color.WHITE : Color.DKGRAY);
        setBackgroundColor(on ? Color.rgb(0x2E, 0x7D, 0x32) : Color.LTGRAY);
    }

    @Override
    public boolean performClick() {
        setOn(!mOn);
        if (mListener != null) {
            mListener.onSwitched(this, mOn);
        }
        return super.performClick();
    }
}
