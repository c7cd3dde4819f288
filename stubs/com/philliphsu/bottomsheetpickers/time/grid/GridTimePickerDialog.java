// Stand-in for bottomsheetpickers' GridTimePickerDialog and its Builder: the time picker dialog
// of BottomSheetTimePickerDialog, built from a listener, an hour, a minute and the 24-hour flag.
package com.philliphsu.bottomsheetpickers.time.grid;

import com.philliphsu.bottomsheetpickers.time.BottomSheetTimePickerDialog;

public class GridTimePickerDialog extends BottomSheetTimePickerDialog {
    public static class Builder {
        private final GridTimePickerDialog mDialog = new GridTimePickerDialog();

        public Builder(OnTimeSetListener listener, int hourOfDay, int minute, boolean is24HourMode) {
            mDialog.mListener = listener;
            mDialog.mHour = hourOfDay;
            mDialog.mMinute = minute;
            mDialog.mIs24Hour = is24HourMode;
        }

        public Builder setThemeDark(boolean dark) {
            mDialog.mThemeDark = dark;
            return this;
        }

        public GridTimePickerDialog build() {
            return mDialog;
        }
    }
}
