// Stand-in for the MPAndroidChart chart description (library not served): only whether it is shown;
// no description text is ever set, so nothing is drawn for it.
package com.github.mikephil.charting.components;

public class Description {
    private boolean enabled = true;

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public boolean isEnabled() {
        return enabled;
    }
}
