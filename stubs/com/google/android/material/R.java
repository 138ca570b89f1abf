// Stand-in for the R class of Material Components (an AAR): the resource ids this code takes from
// it, defined in res/values/stubs.xml.
package com.google.android.material;

public final class R {

    private R() {
    }

    public static final class id {
        public static final int container = cn.valririo.www.android_phone_pos.valririo.R.id.container;

        private id() {
        }
    }
}
