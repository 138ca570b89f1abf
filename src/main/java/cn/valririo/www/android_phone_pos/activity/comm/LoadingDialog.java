package cn.valririo.www.android_phone_pos.activity.comm;

import android.app.Dialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.squareup.otto.Subscribe;

import cn.valririo.www.android_phone_pos.base.BaseDialogFragment;
import cn.valririo.www.otto.BusProvider;
import cn.valririo.www.otto.LoadingEvent;

/**
 * The dialog of one tagged operation. It shows a spinner and a text while the operation runs, and
 * follows the {@link LoadingEvent}s posted with its tag: status 0 changes the text, 1 (success)
 * and 2 (failure) show the result's message with an OK button, -1 closes it without a message.
 * When the user closes a result, it posts a LoadingEvent with the same tag whose callBackCode is
 * the status shown and whose actionCode is the button pressed: 1 for OK, 2 for closing a pay
 * dialog that waited too long, 6, 7 and 8 for the option buttons of {@link #createWithOptions},
 * which a success event of type 4 shows instead of OK. The user cannot dismiss it otherwise.
 */
public class LoadingDialog extends BaseDialogFragment {

    /** The actionCode of the OK button. */
    public static final int ACTION_CONFIRM = 1;
    /** The actionCode of closing a pay dialog after its wait. */
    public static final int ACTION_CLOSE = 2;
    /** The actionCode of the first option button; the next ones follow. */
    public static final int ACTION_OPTION_FIRST = 6;
    /** The event type whose success shows the option buttons. */
    public static final int TYPE_OPTIONS = 4;
    /** An option text that hides its button. */
    public static final String OPTION_NONE = "NONE";

    private static final String ARG_TAG = "loadingTag";
    private static final String ARG_MESSAGE = "message";
    private static final String ARG_TYPE = "type";
    private static final String ARG_WAIT_SECONDS = "waitSeconds";
    private static final String ARG_OPTIONS = "options";

    private final Handler handler = new Handler(Looper.getMainLooper());
    private String loadingTag;
    private int type;
    private String[] options;
    private int shownStatus;
    private LoadingEvent ownAnswer;
    private boolean registered;

    private ProgressBar progressBar;
    private TextView messageView;
    private LinearLayout buttonRow;

    public static LoadingDialog newInstance(String tag) {
        return newInstance(tag, null, 0, 0);
    }

    public static LoadingDialog newInstance(String tag, String message) {
        return newInstance(tag, message, 0, 0);
    }

    /** type is handed back in the events the dialog posts. */
    public static LoadingDialog newInstance(String tag, String message, int type) {
        return newInstance(tag, message, type, 0);
    }

    /**
     * waitSeconds above 0: when the operation still runs after that many seconds, a close button
     * appears (actionCode 2).
     */
    public static LoadingDialog newInstance(String tag, String message, int type, int waitSeconds) {
        LoadingDialog dialog = new LoadingDialog();
        Bundle args = new Bundle();
        args.putString(ARG_TAG, tag);
        args.putString(ARG_MESSAGE, message);
        args.putInt(ARG_TYPE, type);
        args.putInt(ARG_WAIT_SECONDS, waitSeconds);
        dialog.setArguments(args);
        return dialog;
    }

    public static LoadingDialog create(String tag, String message) {
        return newInstance(tag, message, 0, 0);
    }

    /** A pay operation's dialog: it can be closed after waitSeconds. */
    public static LoadingDialog newPayInstance(String tag, String message, int type, int waitSeconds) {
        return newInstance(tag, message, type, waitSeconds);
    }

    /**
     * A dialog whose success (an event of type 4) offers option buttons instead of OK, one per
     * text, with actionCodes 6, 7, 8...; the text "NONE" leaves its button out.
     */
    public static LoadingDialog createWithOptions(String tag, String message, int type, String[] options) {
        LoadingDialog dialog = newInstance(tag, message, type, 0);
        dialog.getArguments().putStringArray(ARG_OPTIONS, options);
        return dialog;
    }

    public String getLoadingTag() {
        return loadingTag;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        loadingTag = args == null ? null : args.getString(ARG_TAG);
        type = args == null ? 0 : args.getInt(ARG_TYPE);
        options = args == null ? null : args.getStringArray(ARG_OPTIONS);
        setCancelable(false);
        BusProvider.getInstance().register(this);
        registered = true;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCanceledOnTouchOutside(false);
        return dialog;
    }

    @Override
    public View onCreateView(android.view.LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        int pad = Math.round(16 * getResources().getDisplayMetrics().density);
        LinearLayout root = new LinearLayout(getActivity());
        root.setOrientation(LinearLayout.VERTICAL);
        root.setGravity(Gravity.CENTER_HORIZONTAL);
        root.setPadding(pad, pad, pad, pad);
        progressBar = new ProgressBar(getActivity());
        progressBar.setIndeterminate(true);
        root.addView(progressBar, new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        messageView = new TextView(getActivity());
        messageView.setGravity(Gravity.CENTER);
        messageView.setPadding(0, pad, 0, pad);
        root.addView(messageView, new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        buttonRow = new LinearLayout(getActivity());
        buttonRow.setOrientation(LinearLayout.HORIZONTAL);
        buttonRow.setGravity(Gravity.CENTER);
        buttonRow.setVisibility(View.GONE);
        root.addView(buttonRow, new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        Bundle args = getArguments();
        messageView.setText(args == null ? null : args.getString(ARG_MESSAGE));
        int waitSeconds = args == null ? 0 : args.getInt(ARG_WAIT_SECONDS);
        if (waitSeconds > 0) {
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (shownStatus == 0 && isAdded()) {
                        showButtons(new String[]{getString(android.R.string.cancel)}, ACTION_CLOSE);
                    }
                }
            }, waitSeconds * 1000L);
        }
        return root;
    }

    @Override
    public void onDestroy() {
        handler.removeCallbacksAndMessages(null);
        if (registered) {
            registered = false;
            BusProvider.getInstance().unregister(this);
        }
        super.onDestroy();
    }

    @Subscribe
    public void onLoadingEvent(LoadingEvent event) {
        if (event == ownAnswer || loadingTag == null || !loadingTag.equals(event.getTag())) {
            return;
        }
        switch (event.getStatus()) {
            case 0:
                if (messageView != null && !TextUtils.isEmpty(event.getMsg())) {
                    messageView.setText(event.getMsg());
                }
                break;
            case 1:
            case 2:
                showResult(event);
                break;
            case -1:
                dismissAllowingStateLoss();
                break;
            default:
                break;
        }
    }

    private void showResult(LoadingEvent event) {
        shownStatus = event.getStatus();
        if (messageView == null) {
            return;
        }
        progressBar.setVisibility(View.GONE);
        messageView.setText(event.getMsg());
        if (shownStatus == 1 && event.getType() == TYPE_OPTIONS && options != null && options.length > 0) {
            showButtons(options, ACTION_OPTION_FIRST);
        } else {
            showButtons(new String[]{getString(android.R.string.ok)}, ACTION_CONFIRM);
        }
    }

    /**
     * Shows the dialog and adds it at once, so that it follows its tag before the operation's
     * answer can come; inside another fragment transaction the add stays queued.
     */
    @Override
    public void show(android.content.Context context) {
        super.show(context);
        android.app.Activity activity = toActivity(context);
        if (getActivity() == null && activity != null && !activity.isDestroyed()) {
            try {
                activity.getFragmentManager().executePendingTransactions();
            } catch (IllegalStateException inTransaction) {
                // the queued add runs when the running transaction ends
            }
        }
    }

    /** Shows one button per text, the i-th answering with actionCode firstAction + i. */
    private void showButtons(String[] texts, int firstAction) {
        buttonRow.removeAllViews();
        for (int i = 0; i < texts.length; i++) {
            if (texts[i] == null || OPTION_NONE.equals(texts[i])) {
                continue;
            }
            final int action = firstAction + i;
            Button button = new Button(getActivity());
            button.setText(texts[i]);
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    answer(action);
                }
            });
            buttonRow.addView(button, new LinearLayout.LayoutParams(
                    0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));
        }
        buttonRow.setVisibility(buttonRow.getChildCount() > 0 ? View.VISIBLE : View.GONE);
    }

    /** Closes the dialog and tells the screen which result was shown and which button closed it. */
    private void answer(int actionCode) {
        LoadingEvent answer = new LoadingEvent(loadingTag, shownStatus, messageView.getText().toString());
        answer.setType(type);
        answer.setCallBackCode(shownStatus);
        answer.setActionCode(actionCode);
        ownAnswer = answer;
        dismissAllowingStateLoss();
        BusProvider.getInstance().post(answer);
    }
}
