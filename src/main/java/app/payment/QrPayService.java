/*
 * Keeps one customer-scan order in static state shared by every call. requestQrCodes records the
 * payment id and pay method and, when the answer succeeds, the order number. watch then polls that
 * order on the main thread, and cancel or stop ends it. Each call takes the generation count when
 * it starts and checks it again on each answer, so stop, which cancel also calls, turns every
 * earlier answer and pending poll into a no-op.
 */
package app.payment;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import app.http.ApiCallback;
import app.weborder.PaymentApi;
import cn.valririo.www.android_phone_pos.valririo.R;
import cn.valririo.www.http.vo.ApiRespondData;
import cn.valririo.www.mo.Product;
import cn.valririo.www.vo.PayQrCodeData;
import cn.valririo.www.vo.SdkCustomerPayMethod;
import cn.valririo.www.vo.SdkOnlinePayResult;

/**
 * Customer-scan pay (the customer scans a QR code the screen shows): asks the pay service for the codes of
 * the pay methods (clientscanpos), watches the order until it is paid (pay status 3) or closed (4, 5), and
 * cancels it. One order at a time.
 */
public class QrPayService {
    /** How often a watched order is queried. */
    static final long WATCH_INTERVAL_MS = 3000;

    /**
     * Main-thread handler that runs the polls; stop clears everything posted to it.
     */
    private static final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * The order in hand: localOrderNo stays null until the pay service answers and after a cancel
     * that did not end paid; paymentId and payMethod are what cancel sends.
     */
    private static String localOrderNo;
    private static long paymentId;
    private static SdkCustomerPayMethod payMethod;
    /** Raised by stop, so that answers of a stopped order are dropped. */
    private static int generation;

    public static void requestQrCodes(Context context, List<SdkCustomerPayMethod> payMethods, long paymentId,
                                      BigDecimal amount, List<Product> products, final QrCodeCallback callback) {
        // Taken before the request, so a stop while it is on its way drops its answer.
        final int current = generation;
        List<String> names = new ArrayList<>(payMethods.size());
        for (SdkCustomerPayMethod method : payMethods) {
            names.add(method.getName());
        }
        QrPayService.paymentId = paymentId;
        // payMethods must not be empty; its first method is the one watch queries and cancel
        // cancels with.
        payMethod = payMethods.get(0);
        // Cleared so a watch started now cannot poll the previous order before the new number
        // arrives.
        localOrderNo = null;
        PaymentApi.requestMainScanPayQrCode(context, paymentId, amount, names, new ApiCallback() {
            @Override
            public void success(ApiRespondData data) {
                if (current != generation) {
                    return;
                }
                if (data.isSuccess() && data.getResult() instanceof PayQrCodeData) {
                    PayQrCodeData qrCodeData = (PayQrCodeData) data.getResult();
                    localOrderNo = qrCodeData.getLocalOrderNo();
                    callback.onQrCode(qrCodeData);
                } else {
                    callback.error(data.getAllErrorMessage());
                }
            }

            @Override
            public void error(ApiRespondData data) {
                if (current == generation) {
                    callback.error(data.getAllErrorMessage());
                }
            }
        });
    }

    /** Queries the order every few seconds until it is paid or closed. */
    public static void watch(final Context context, final QrPayResultCallback callback) {
        final int current = generation;
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // Without an order number, watching ends here: nothing is posted again.
                if (current != generation || localOrderNo == null) {
                    return;
                }
                final Runnable next = this;
                PaymentApi.queryPayStatus(context, localOrderNo, payMethod, 0, new ApiCallback() {
                    @Override
                    public void success(ApiRespondData data) {
                        if (current != generation) {
                            return;
                        }
                        // A failed or malformed answer counts as status 0. Like any status other
                        // than 3, 4 and 5, it leads to another poll 3000 ms later.
                        int status = data.isSuccess() && data.getResult() instanceof SdkOnlinePayResult
                                ? ((SdkOnlinePayResult) data.getResult()).getPayStatus() : 0;
                        if (status == 3) {
                            callback.onPaid(payMethod);
                        } else if (status == 4 || status == 5) {
                            callback.error(context.getString(R.string.pay_cancel_already));
                        } else {
                            handler.postDelayed(next, WATCH_INTERVAL_MS);
                        }
                    }

                    @Override
                    public void error(ApiRespondData data) {
                        if (current == generation) {
                            // A failed query is retried after the same interval rather than ending
                            // the watch.
                            handler.postDelayed(next, WATCH_INTERVAL_MS);
                        }
                    }
                });
            }
        }, WATCH_INTERVAL_MS);
    }

    /** Cancels the order: onPaid when it was paid meanwhile, else error (cancelled, or no answer). */
    public static void cancel(final Context context, final QrPayResultCallback callback) {
        // Stopped first, so a poll answer arriving during the cancel cannot also report the order.
        stop(context);
        // Taken now, so onPaid reports the method this cancel used even if a new order replaces
        // payMethod meanwhile.
        final SdkCustomerPayMethod method = payMethod;
        PaymentApi.cancelPaymentByOrder(context, localOrderNo, paymentId, method.getCode(), new ApiCallback() {
            @Override
            public void success(ApiRespondData data) {
                // The customer may pay before the cancel lands; the answer's status 3 then counts
                // as paid. A successful answer with status 2, for example, gives the
                // pay_cancel_already message.
                if (data.isSuccess() && data.getResult() instanceof SdkOnlinePayResult
                        && ((SdkOnlinePayResult) data.getResult()).getPayStatus() == 3) {
                    callback.onPaid(method);
                } else {
                    localOrderNo = null;
                    callback.error(data.isSuccess() ? context.getString(R.string.pay_cancel_already) : data.getAllErrorMessage());
                }
            }

            @Override
            public void error(ApiRespondData data) {
                callback.error(data.getAllErrorMessage());
            }
        });
    }

    /** Stops watching; answers still on their way are dropped. */
    public static void stop(Context context) {
        generation++;
        // Removes polls not yet run; a query already sent is dropped by the generation check when
        // its answer comes.
        handler.removeCallbacksAndMessages(null);
    }
}
