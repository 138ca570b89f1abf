package cn.valririo.www.android_phone_pos.activity.comm;

/**
 * The self-service screens' confirm dialog: the app's warning dialog (message, confirm and cancel),
 * built through the same factories.
 */
public class HysCommDialogFragment extends WarningDialogFragment {
}
