package cn.valririo.www.util;

import cn.valririo.www.android_phone_pos.valririo.R;
import android.content.Context;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;


import cn.valririo.www.vo.SdkCashierAuth;

import java.util.LinkedHashSet;
import java.util.Set;

public final class CashierAuthMessages {

    /**
     * The permission text comes from the uids first, and fallbackPermission is used only when no
     * uid has a known description. When both are empty the message names only the operation.
     */
    public static String buildAuthDeniedMessage(Context context, long[] authUids, String operation, String fallbackPermission) {
        String permission = describeAuths(context, authUids);
        if (TextUtils.isEmpty(permission) && !TextUtils.isEmpty(fallbackPermission)) {
            permission = fallbackPermission;
        }

        if (TextUtils.isEmpty(permission)) {
            return context.getString(R.string.cashier_auth_denied_generic, operation);
        }
        return context.getString(R.string.cashier_auth_permission_denied, operation, permission);
    }

    public static CharSequence highlightBrackets(String source, int color) {
        SpannableString spannableString = new SpannableString(source);
        int openChar = source.indexOf('\u3010');
        // The span runs from each opening bracket U+3010 through its closing bracket U+3011, both
        // brackets included. The next search starts at the close, so nested openings are not
        // coloured twice. An opening bracket with no close after it ends the loop and stays
        // uncoloured.
        while (openChar >= 0) {
            int closeChar = source.indexOf('\u3011', openChar);
            if (closeChar < 0) {
                break;
            }
            spannableString.setSpan(new ForegroundColorSpan(color), openChar, closeChar + 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            openChar = source.indexOf('\u3010', closeChar);
        }
        return spannableString;
    }

    public static String buildOperationMessage(Context context, long[] authUids, String fallbackOperation) {
        // A non-empty fallbackOperation takes priority over the uids entirely, so the uid lookup
        // below runs only when the caller gives no operation name.
        if (!TextUtils.isEmpty(fallbackOperation)) {
            return context.getString(R.string.cashier_auth_operation, fallbackOperation);
        }

        // Only an array holding exactly one uid can get a dedicated operation string. Arrays of
        // two or more uids, and single uids not listed here, go through describeAuths. An empty
        // string is returned when nothing describes them.
        if (authUids != null && authUids.length == 1) {
            long authKey = authUids[0];
            int resId = 0;

            if (authKey == 1356752315528154852L) {
                resId = R.string.cashier_auth_open_drawer_operation;
            } else if (authKey == 1724741289235589481L) {
                resId = R.string.cashier_auth_unlock_table_operation;
            } else if (authKey == 1356752322002306705L) {
                resId = R.string.hotkey_fun_change_product_price;
            } else if (authKey == 1356752328991462543L) {
                resId = R.string.item_discount;
            } else if (authKey == 1356752337446494220L) {
                resId = R.string.entire_price;
            } else if (authKey == 1356752344715408820L) {
                resId = R.string.entire_discount;
            }

            if (resId != 0) {
                return context.getString(R.string.cashier_auth_operation, context.getString(resId));
            }
        }

        String permission = describeAuths(context, authUids);
        if (TextUtils.isEmpty(permission)) {
            return "";
        }

        return context.getString(R.string.cashier_auth_operation, permission);
    }

    public static String buildRequiredAuthMessage(Context context, long[] authUids, String fallbackOperation) {
        // A single uid of 1724741289235589481 with a fallback returns the fallback as-is, not
        // wrapped in the required-permission template. For other uids the fallback is only used
        // when describeAuths finds no name.
        if (authUids != null
                && authUids.length == 1
                && authUids[0] == 1724741289235589481L
                && !TextUtils.isEmpty(fallbackOperation)) {
            return fallbackOperation;
        }

        String permission = describeAuths(context, authUids);
        if (TextUtils.isEmpty(permission)) {
            if (!TextUtils.isEmpty(fallbackOperation)) {
                return fallbackOperation;
            }

            // Traces: null or {} gives the no-permissions text; {-1} or {202507020001} gives the
            // identity-required text; any other uid whose description is empty gives the
            // no-permissions text again.
            boolean hasAuthUids = authUids != null && authUids.length > 0;
            boolean hasKnownAuth = false;
            if (authUids != null) {
                for (long authUid : authUids) {
                    if (authUid == -1L
                            || authUid == 202507020001L) {
                        continue;
                    }
                    hasKnownAuth = true;
                    break;
                }
            }

            if (!hasAuthUids) {
                return context.getString(R.string.current_cashier_no_permissions);
            }
            if (hasKnownAuth) {
                return context.getString(R.string.current_cashier_no_permissions);
            }
            return context.getString(R.string.cashier_auth_identity_required);
        }
        return context.getString(R.string.cashier_auth_required, permission);
    }

    public static String describeAuths(Context context, long... authUids) {
        // LinkedHashSet keeps the first-seen order and drops descriptions shared by several uids.
        // The values -1 and 202507020001 and any uid with an empty description add nothing.
        Set<String> names = new LinkedHashSet<>();
        if (authUids != null) {
            for (long authUid : authUids) {
                if (authUid == -1L
                        || authUid == 202507020001L) {
                    continue;
                }
                String authDescription = SdkCashierAuth.getKnownAuthDescription(authUid);
                if (!TextUtils.isEmpty(authDescription)) {
                    names.add(authDescription);
                }
            }
        }

        String result = "";
        for (String name : names) {
            if (result.isEmpty()) {
                result = name;
            } else {
                // The fold nests pairs left to right, so names A, B, C become
                // alternative(alternative(A, B), C).
                result = context.getString(R.string.cashier_auth_permission_alternative, result, name);
            }
        }
        return result;
    }

    public static String getTopMessage(Context context, long[] authUids, String fallbackOperation) {
        return buildRequiredAuthMessage(context, authUids, fallbackOperation);
    }

    public static CharSequence highlight(String source, int color) {
        return highlightBrackets(source, color);
    }

    public static String getOperationText(Context context, long[] authUids, String fallbackOperation) {
        return buildOperationMessage(context, authUids, fallbackOperation);
    }

    /** The names of the auth uid's permissions (for a rejected joint approval). */
    public static String getRejectedAuthName(Context context, long authUid) {
        return describeAuths(context, authUid);
    }

    /**
     * The message for a cashier (job number job) who lacks the permissions: the operation and the
     * permissions it needs.
     */
    public static String getDeniedMessage(Context context, long[] authUids, String job, String operation) {
        if (TextUtils.isEmpty(operation)) {
            // No caller names its operation: the operation the dialog shows (its permission's name) is it.
            operation = describeAuths(context, authUids);
        }
        // This is reached when the caller gives no operation and no uid has a known description.
        // buildAuthDeniedMessage is then skipped so its generic text is not shown with an empty
        // operation.
        if (TextUtils.isEmpty(operation)) {
            return context.getString(R.string.current_cashier_no_permissions);
        }
        return buildAuthDeniedMessage(context, authUids, operation, null);
    }
}
