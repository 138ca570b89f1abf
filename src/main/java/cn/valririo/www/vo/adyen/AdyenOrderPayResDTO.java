package cn.valririo.www.vo.adyen;

import java.io.Serializable;
import java.util.List;

public class AdyenOrderPayResDTO implements Serializable {
    /** The terminal's payment response, with the receipts it asks to print. */
    private PaymentResponse paymentResponse;

    public PaymentResponse getPaymentResponse() {
        return paymentResponse;
    }

    public static class PaymentResponse implements Serializable {
        private List<PaymentReceipt> paymentReceipt;

        public List<PaymentReceipt> getPaymentReceipt() {
            return paymentReceipt;
        }
    }

    /** One receipt (merchant or cardholder copy). */
    public static class PaymentReceipt implements Serializable {
        private OutputContent outputContent;

        public OutputContent getOutputContent() {
            return outputContent;
        }
    }

    public static class OutputContent implements Serializable {
        private List<OutputText> outputText;

        public List<OutputText> getOutputText() {
            return outputText;
        }
    }

    /** One receipt line as a form string, e.g. "key=header1&name=Total&value=10.00". */
    public static class OutputText implements Serializable {
        private String text;

        public String getText() {
            return text;
        }
    }
}
