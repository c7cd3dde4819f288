// Stand-in for bottomsheetpickers' BottomSheetTimePickerDialog: a dialog fragment holding a
// TimePicker set to the given time; its OK button reports the picked time to the listener.
package com.philliphsu.bottomsheetpickers.time;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.ViewGroup;
import android.widget.TimePicker;

/**
 * Shows a plain AlertDialog around the platform TimePicker with OK and Cancel buttons, where the
 * library shows its own bottom-sheet picker; OK passes that TimePicker as the ViewGroup.
 */
public class BottomSheetTimePickerDialog extends DialogFragment {
    public interface OnTimeSetListener {
        void onTimeSet(ViewGroup viewGroup, int hourOfDay, int minute);
    }

    protected OnTimeSetListener mListener;
    protected int mHour;
    protected int mMinute;
    protected boolean mIs24Hour;
    protected boolean mThemeDark;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final TimePicker picker = new TimePicker(getActivity());
        picker.setTag("timePicker");
        picker.setIs24HourView(mIs24Hour);
        picker.setCurrentHour(mHour);
        picker.setCurrentMinute(mMinute);
        return new AlertDialog.Builder(getActivity(), mThemeDark
                ? android.R.style.Theme_DeviceDefault_Dialog_Alert
                : android.R.style.Theme_DeviceDefault_Light_Dialog_Alert)
                .setView(picker)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (mListener != null) {
                            mListener.onTimeSet(picker, picker.getCurrentHour(), picker.getCurrentMinute());
                        }
                    }
                })
                .setNegativeButton(android.R.string.cancel, null)
                .create();
    }
}
