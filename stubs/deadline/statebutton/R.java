// Stand-in for the R class of the StateButton library (an AAR): its colour resources, which this
// app defines in res/values/stubs.xml.
package deadline.statebutton;

public final class R {

    private R() {
    }

    public static final class color {
        public static final int colorPrimary = cn.valririo.www.android_phone_pos.valririo.R.color.colorPrimary;
        public static final int colorPrimaryDark = cn.valririo.www.android_phone_pos.valririo.R.color.colorPrimaryDark;

        private color() {
        }
    }
}
