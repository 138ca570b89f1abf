// Stand-in for the R class of Lottie (an AAR, which re-exports appcompat's resources): the layout
// this code takes from it, res/layout/support_simple_spinner_dropdown_item.xml.
package com.airbnb.lottie;

public final class R {

    private R() {
    }

    public static final class layout {
        public static final int support_simple_spinner_dropdown_item =
                cn.valririo.www.android_phone_pos.valririo.R.layout.support_simple_spinner_dropdown_item;

        private layout() {
        }
    }
}
