/*
 * Each factory builds a base WarningDialogFragment only to get its filled argument bundle, then
 * hands that bundle to a new instance of this subclass, so the title and message come from the
 * same keys.
 */
package cn.valririo.www.android_phone_pos.activity.comm;

/**
 * The warning / confirm dialog under the name some screens use: a WarningDialogFragment made by
 * the same factories.
 */
public class SimpleWarningDialogFragment extends WarningDialogFragment {

    public static SimpleWarningDialogFragment newInstance(int messageRes) {
        return from(WarningDialogFragment.newInstance(messageRes));
    }

    public static SimpleWarningDialogFragment newInstance(int titleRes, int messageRes) {
        return from(WarningDialogFragment.newInstance(titleRes, messageRes));
    }

    public static SimpleWarningDialogFragment newInstance(String message) {
        return from(WarningDialogFragment.newInstance(message));
    }

    /**
     * Only the arguments move over; the base instance is dropped.
     */
    private static SimpleWarningDialogFragment from(WarningDialogFragment made) {
        SimpleWarningDialogFragment fragment = new SimpleWarningDialogFragment();
        fragment.setArguments(made.getArguments());
        return fragment;
    }
}
