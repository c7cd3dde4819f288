// Stand-in for angads25 toggle's OnToggledListener: told when a tap flips a LabeledSwitch.
package com.github.angads25.toggle.interfaces;

import com.github.angads25.toggle.LabeledSwitch;

public interface OnToggledListener {
    void onSwitched(LabeledSwitch labeledSwitch, boolean isOn);
}
