/*
 * Stand-in server paths of the kiosk, OCR and the remaining screens.
 * The ticket OCR service (open/api/ocr/analyzeTicket) has no OCR engine here: it reads the text a
 * picture carries as QR codes (zxing core) and answers it as the recognised table, the first line
 * the column captions, each further line a row, cells separated by tabs. A picture with no
 * readable code gets an empty result, as an unreadable ticket does.
 */
package standin.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.NotFoundException;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.multi.GenericMultipleBarcodeReader;
import com.google.zxing.qrcode.QRCodeReader;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Comparator;

import javax.imageio.ImageIO;

final class OtherRoutes {

    private OtherRoutes() {
    }

    /** JSON paths of this part; null when the path is not one of them. */
    static JsonObject route(String path, JsonObject body, DataStore store) {
        JsonObject pay = kioskPay(path, body, store);
        if (pay != null) {
            return pay;
        }
        if ("open/api/ocr/isAllowAgreement".equals(path)) {
            return ocrAgreement(store.account(body.has("account") ? body.get("account").getAsString() : null));
        }
        if ("pos/v1/ticket/searchTickets".equals(path)) {
            return searchTickets(body, store);
        }
        if ("pos/v1/ticket/queryTicketPages".equals(path)) {
            return ticketPages(body, store);
        }
        if ("pos/v1/ticket/queryTicketDetails".equals(path) || "pos/v1/ticket/queryRefunTicketsBySellTicket".equals(path)) {
            boolean bySn = path.endsWith("queryTicketDetails");
            String key = bySn ? body.get("ticketSn").getAsString() : body.get("ticketUid").getAsString();
            JsonArray refunds = new JsonArray();
            for (com.google.gson.JsonElement e : CheckoutRoutes.tickets(store)) {
                JsonObject t = e.getAsJsonObject();
                if (bySn && t.has("sn") && key.equals(t.get("sn").getAsString())) {
                    return StandInServer.success(t);
                }
                if (!bySn && t.has("sellTicketUid") && key.equals(t.get("sellTicketUid").getAsString())) {
                    refunds.add(t);
                }
            }
            if (bySn) {
                return StandInServer.error(null, "no such ticket: " + key);
            }
            JsonObject result = new JsonObject();
            result.add("refundTickets", refunds);
            return StandInServer.success(result);
        }
        return null;
    }

    // ---- kiosk ----
    /** The customer-scan orders of each store: local order number to the order (paymentId, payStatus). */
    private static final java.util.Map<DataStore, java.util.Map<String, JsonObject>> PAY_ORDERS = new java.util.WeakHashMap<>();

    /**
     * The online pay gateway, which answers unpaid: a customer-scan order gets its QR codes and stays
     * unpaid (payStatus 1) until it is cancelled (5); a scanned pay code is refused; a terminal payment (also
     * on the Adyen card terminal) stays unpaid.
     */
    private static JsonObject kioskPay(String path, JsonObject body, DataStore store) {
        synchronized (PAY_ORDERS) {
            java.util.Map<String, JsonObject> orders = PAY_ORDERS.computeIfAbsent(store, s -> new java.util.LinkedHashMap<>());
            if ("pos/v1/UnifiedPayment/clientscanpos".equals(path)) {
                String localOrderNo = "QR" + body.get("paymentId").getAsString();
                JsonObject order = new JsonObject();
                order.addProperty("localOrderNo", localOrderNo);
                order.add("paymentId", body.get("paymentId"));
                order.addProperty("payStatus", 1);
                orders.put(localOrderNo, order);
                JsonArray codes = new JsonArray();
                for (com.google.gson.JsonElement method : body.getAsJsonArray("paymethods")) {
                    JsonObject code = new JsonObject();
                    code.add("paymethod", method);
                    code.addProperty("qrCodeData", "standin-pay://" + localOrderNo + "/" + method.getAsString());
                    codes.add(code);
                }
                JsonObject result = new JsonObject();
                result.addProperty("localOrderNo", localOrderNo);
                result.add("sdkQrCodeDatas", codes);
                return StandInServer.success(result);
            }
            if (path.startsWith("pay/") && (path.endsWith("/payment/query") || path.endsWith("/payment/cancel"))) {
                String localOrderNo = body.has("localOrderNo") && !body.get("localOrderNo").isJsonNull()
                        ? body.get("localOrderNo").getAsString() : "";
                JsonObject order = orders.get(localOrderNo);
                if (order == null) {
                    order = new JsonObject();
                    order.addProperty("localOrderNo", localOrderNo);
                    order.addProperty("payStatus", 1);
                }
                if (path.endsWith("/payment/cancel")) {
                    order.addProperty("payStatus", 5);
                }
                return StandInServer.success(order);
            }
            if ("pos/v1/UnifiedPayment/posscanclient".equals(path)) {
                return StandInServer.error(null, "not paid: no pay gateway");
            }
            if (path.startsWith("pay/") && path.endsWith("/payment/pay") || "pos/v1/UnifiedPayment/WaitForUserPaying".equals(path)) {
                JsonObject result = new JsonObject();
                result.addProperty("payStatus", 1);
                return StandInServer.success(result);
            }
            if ("adyen/transaction/posCardPay".equals(path)) {
                JsonObject result = new JsonObject();
                result.addProperty("localOrderNo", "ADY" + body.get("ticketUid").getAsString());
                return StandInServer.success(result);
            }
            if ("adyen/transaction/queryOrderPayStatus".equals(path) || "adyen/transaction/cancelPay".equals(path)) {
                JsonObject result = new JsonObject();
                result.addProperty("finish", 0);
                return StandInServer.success(result);
            }
            if ("pos/v1/UnifiedPayment/cancel".equals(path)) {
                JsonObject result = new JsonObject();
                result.addProperty("payed", false);
                return StandInServer.success(result);
            }
        }
        return null;
    }

    // ---- kiosk (end) ----

    /**
     * The whole-store history: the uploaded tickets in [startDateTime, endDateTime] whose sn (searchType
     * 0), table number (1) or total amount (2) contains searchInput, 20 a page; the page's
     * postBackParameter.parameterValue is where the next page starts.
     */
    private static JsonObject ticketPages(JsonObject body, DataStore store) {
        String start = body.get("startDateTime").getAsString();
        String end = body.get("endDateTime").getAsString();
        String input = body.has("searchInput") ? body.get("searchInput").getAsString() : "";
        int type = body.has("searchType") ? body.get("searchType").getAsInt() : 0;
        int from = 0;
        if (body.has("postBackParameter") && body.get("postBackParameter").isJsonObject()
                && body.getAsJsonObject("postBackParameter").has("parameterValue")) {
            from = body.getAsJsonObject("postBackParameter").get("parameterValue").getAsInt();
        }
        JsonArray matched = new JsonArray();
        for (com.google.gson.JsonElement e : CheckoutRoutes.tickets(store)) {
            JsonObject t = e.getAsJsonObject();
            String time = t.has("datetime") ? t.get("datetime").getAsString() : "";
            JsonObject table = t.has("ticketOnTable") && t.get("ticketOnTable").isJsonObject() ? t.getAsJsonObject("ticketOnTable") : null;
            String field = type == 1 ? (table != null && table.has("tableCardNo") ? table.get("tableCardNo").getAsString() : "")
                    : type == 2 ? (t.has("totalAmount") ? t.get("totalAmount").getAsString() : "")
                    : (t.has("sn") ? t.get("sn").getAsString() : "");
            if (time.compareTo(start) < 0 || time.compareTo(end) > 0 || !field.contains(input)) {
                continue;
            }
            JsonObject h = new JsonObject();
            for (String key : new String[]{"uid", "sn", "customerUid", "totalAmount", "ticketOnTable"}) {
                if (t.has(key)) {
                    h.add(key, t.get(key));
                }
            }
            h.addProperty("ticketType", t.has("refund") && t.get("refund").getAsInt() == 1 ? "SELL_RETURN" : "SELL");
            h.add("items", t.has("ticketItems") ? t.get("ticketItems") : new JsonArray());
            h.addProperty("invalid", t.has("reversed") ? t.get("reversed").getAsInt() : 0);
            matched.add(h);
        }
        JsonArray page = new JsonArray();
        for (int i = from; i < Math.min(from + 20, matched.size()); i++) {
            page.add(matched.get(i));
        }
        JsonObject postBack = new JsonObject();
        postBack.addProperty("parameterValue", String.valueOf(from + page.size()));
        JsonObject result = new JsonObject();
        result.add("historyTickets", page);
        result.addProperty("pageSize", 20);
        result.add("postBackParameter", postBack);
        return StandInServer.success(result);
    }

    /**
     * The history search over the tickets uploaded to this store (CheckoutRoutes' store): those whose
     * datetime lies in [startDateTime, endDateTime] and whose sn contains the keyword, pageSize at a
     * time; rollId is the count already sent. A ticket with no sourceCategory counts under its web order's source
     * (webSource), or else as source 1.
     */
    private static JsonObject searchTickets(JsonObject body, DataStore store) {
        String start = body.has("startDateTime") ? body.get("startDateTime").getAsString() : "";
        String end = body.has("endDateTime") ? body.get("endDateTime").getAsString() : "";
        String keyword = body.has("keyword") && !body.get("keyword").isJsonNull() ? body.get("keyword").getAsString() : "";
        Integer source = body.has("sourceCategory") && !body.get("sourceCategory").isJsonNull()
                ? body.get("sourceCategory").getAsInt() : null;
        int size = body.has("pageSize") ? body.get("pageSize").getAsInt() : 20;
        String roll = body.has("rollId") ? body.get("rollId").getAsString() : "";
        int from = roll.isEmpty() ? 0 : Integer.parseInt(roll);
        JsonArray matched = new JsonArray();
        for (com.google.gson.JsonElement e : CheckoutRoutes.tickets(store)) {
            JsonObject t = e.getAsJsonObject();
            String time = t.has("datetime") ? t.get("datetime").getAsString() : "";
            String sn = t.has("sn") ? t.get("sn").getAsString() : "";
            int category = t.has("sourceCategory") ? t.get("sourceCategory").getAsInt() : webSource(store, t);
            if (time.compareTo(start) < 0 || time.compareTo(end) > 0 || !sn.contains(keyword)
                    || (source != null && source != category)) {
                continue;
            }
            JsonObject ticket = new JsonObject();
            ticket.add("uid", t.get("uid"));
            ticket.addProperty("sn", sn);
            JsonObject info = new JsonObject();
            info.addProperty("sourceCategory", category);
            JsonObject item = new JsonObject();
            item.add("ticket", ticket);
            item.add("productOrderInfo", info);
            matched.add(item);
        }
        JsonArray page = new JsonArray();
        for (int i = from; i < Math.min(from + size, matched.size()); i++) {
            page.add(matched.get(i));
        }
        JsonObject result = new JsonObject();
        result.add("list", page);
        result.addProperty("rollId", page.size() == 0 ? "" : String.valueOf(from + page.size()));
        return StandInServer.success(result);
    }

    // the source category of a ticket made from a web order, by the stored order's orderSource
    // (OrderSourceUtil: 2 own take-out, 3 Meituan, 4 Eleme, 5 Douyin, 6 JD, 7 other); 1 (store) without one
    private static int webSource(DataStore store, JsonObject ticket) {
        JsonObject order = ticket.has("webOrderNo") && !ticket.get("webOrderNo").isJsonNull()
                ? WebOrderRoutes.order(store, ticket.get("webOrderNo").getAsString()) : null;
        if (order == null) {
            return 1;
        }
        String source = order.has("orderSource") ? order.get("orderSource").getAsString() : "";
        String[] prefixes = {"ZIYING", "MEITUAN", "ELEME", "DOUYIN", "JDDJ"};
        for (int i = 0; i < prefixes.length; i++) {
            if (source.startsWith(prefixes[i])) {
                return i + 2;
            }
        }
        return 7;
    }

    /**
     * The account's OCR agreement (seed "ocrAgreement": allowed or not, its free tickets); uses remain
     * while the account has read fewer tickets than that.
     */
    static JsonObject ocrAgreement(JsonObject account) {
        if (account == null) {
            return StandInServer.error(null, "unknown account");
        }
        JsonObject seed = account.has("ocrAgreement") ? account.getAsJsonObject("ocrAgreement") : new JsonObject();
        int free = seed.has("systemFreeCount") ? seed.get("systemFreeCount").getAsInt() : 0;
        int used = account.has("ocrTicketsRead") ? account.get("ocrTicketsRead").getAsInt() : 0;
        JsonObject result = new JsonObject();
        result.addProperty("allowAgreement", seed.has("allowAgreement") && seed.get("allowAgreement").getAsBoolean());
        result.addProperty("systemFreeCount", free);
        result.addProperty("hasAvailableCount", used < free);
        return StandInServer.success(result);
    }

    /** Multipart uploads (a file and its form fields); account is the request's "account" header. */
    static JsonObject upload(String path, byte[] body, String contentType, DataStore store, String account) {
        String p = path.replaceAll("/+$", "").replaceAll("^/+", "");
        if (p.equals("open/api/ocr/analyzeTicket")) {
            byte[] image = part(body, contentType, "imageFile");
            if (image == null) {
                return StandInServer.error(null, "imageFile missing");
            }
            JsonObject reader = store.account(account);
            if (reader != null) {
                synchronized (store) {
                    int used = reader.has("ocrTicketsRead") ? reader.get("ocrTicketsRead").getAsInt() : 0;
                    reader.addProperty("ocrTicketsRead", used + 1);
                }
            }
            return StandInServer.success(readTable(image));
        }
        return StandInServer.error(null, "no such API: " + path);
    }

    /** The bytes of the named part of a multipart body, or null. */
    static byte[] part(byte[] body, String contentType, String name) {
        int b = contentType.indexOf("boundary=");
        if (b < 0) {
            return null;
        }
        String boundary = "--" + contentType.substring(b + 9).replace("\"", "").trim();
        // ISO-8859-1 maps each byte to one char, so positions found in the text are byte positions.
        String text = new String(body, StandardCharsets.ISO_8859_1);
        int at = 0;
        while ((at = text.indexOf(boundary, at)) >= 0) {
            int headersEnd = text.indexOf("\r\n\r\n", at);
            int next = headersEnd < 0 ? -1 : text.indexOf("\r\n" + boundary, headersEnd);
            if (next < 0) {
                return null;
            }
            String headers = text.substring(at, headersEnd);
            if (headers.contains("name=\"" + name + "\"")) {
                return Arrays.copyOfRange(body, headersEnd + 4, next);
            }
            at = next + 2;
        }
        return null;
    }

    /** The table the picture's QR codes carry (codes read top to bottom), or JSON null. */
    static com.google.gson.JsonElement readTable(byte[] image) {
        StringBuilder text = new StringBuilder();
        try {
            BufferedImage picture = ImageIO.read(new ByteArrayInputStream(image));
            if (picture == null) {
                return JsonNull.INSTANCE;
            }
            int w = picture.getWidth();
            int h = picture.getHeight();
            int[] pixels = picture.getRGB(0, 0, w, h, null, 0, w);
            BinaryBitmap bitmap = new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(w, h, pixels)));
            Result[] codes = new GenericMultipleBarcodeReader(new QRCodeReader()).decodeMultiple(bitmap);
            Arrays.sort(codes, Comparator.comparing(r -> r.getResultPoints()[0].getY()));
            for (Result code : codes) {
                text.append(code.getText()).append('\n');
            }
        } catch (IOException | NotFoundException e) {
            return JsonNull.INSTANCE;
        }
        String[] lines = text.toString().trim().split("\r?\n");
        if (lines.length < 2) {
            return JsonNull.INSTANCE;
        }
        JsonObject table = new JsonObject();
        JsonArray columns = new JsonArray();
        for (String caption : lines[0].split("\t")) {
            JsonObject column = new JsonObject();
            column.addProperty("caption", caption);
            columns.add(column);
        }
        JsonArray rows = new JsonArray();
        for (int i = 1; i < lines.length; i++) {
            JsonArray row = new JsonArray();
            for (String cell : lines[i].split("\t", -1)) {
                row.add(cell);
            }
            rows.add(row);
        }
        table.add("columns", columns);
        table.add("rows", rows);
        table.addProperty("hasHeader", true);
        return table;
    }
}
