/*
 * Drives a USB card reader through the MT3NativeFunc native calls and posts card numbers to the
 * event bus as InputEvents of type 1. startRead loads the key rules and runs a daemon thread that
 * polls getversion. When that is empty, it reopens the device through UsbDeviceHelper if the USB
 * device with the fixed vendor and product ids is attached. Otherwise it reads a card of the kind
 * set in AppSettings.cardReaderType: an OpenCard UID, a raw rfcard UID, or a block value found by
 * trying each key rule through readKeyCard and ComponentParser. stopRead clears the flags and
 * closes the native device; readCard does a one-off read with a single given rule.
 */
package device.reader;

import cn.valririo.www.android_phone_pos.valririo.R;
import android.content.Context;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;
import android.os.Build;
import android.os.SystemClock;
import android.text.TextUtils;

import cn.valririo.www.app.ManagerApp;
import cn.valririo.www.mo.M1Card;
import cn.valririo.www.otto.BusProvider;
import cn.valririo.www.otto.InputEvent;
import cn.valririo.www.otto.ToastEvent;
import cn.valririo.www.util.ClickGuard;
import cn.valririo.www.util.ComponentParser;
import cn.valririo.www.util.FeatureSwitch;
import cn.valririo.www.util.ListUtils;
import cn.valririo.www.util.StringUtil;

import com.example.mtreader.MT3NativeFunc;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import app.common.AppSettings;
import app.display.AppLogger;
import app.hang.PosSettings;
import app.usb.UsbDeviceHelper;

public class UsbCardReader {
    /**
     * The reader is matched by this exact vendor and product id pair in openDevice, the polling
     * loop, readCard and isCardReader.
     */
    private static final int USB_VENDOR_ID = 9124;
    private static final int USB_PRODUCT_ID = 524;

    private UsbDeviceHelper usbHelper;
    /**
     * Volatile because the polling loop compares itself to this field; setting it to null or to a
     * newer thread makes an older loop exit.
     */
    private volatile Thread thread;
    private int deviceFd;
    private volatile boolean reading;//是否正在刷卡读取
    private volatile boolean enabled = true;//是否可刷卡读取
    private int fdCache = -1;
    /**
     * Rules that readKeyCard tries in order; loadKeys always puts the default card first.
     */
    private List<M1Card> keyCards = new ArrayList<>();

    private boolean versionOk = false;

    /**
     * Tries each rule in turn: passes its key through asc2hex, calls rfauthkey with its key type
     * and address, then reads 32 bytes from that address. The first non-empty UID that
     * ComponentParser extracts is returned, with a beep. Returns null when the list is empty or no
     * rule yields a UID.
     */
    private String readKeyCard(List<M1Card> keyCards) {
        if (ListUtils.isNotEmpty(keyCards)) {
            for (int i = 0; i < keyCards.size(); i++) {
                M1Card keyCard = keyCards.get(i);
                byte[] keys = new byte[20];
                // The count passed is half the key text's length, e.g. 6 for a 12-character key;
                // the output goes into the 20-byte buffer.
                MT3NativeFunc.asc2hex(keyCard.getKey().getBytes(), keys, keyCard.getKey().length() / 2);
                int authSt = MT3NativeFunc.rfauthkey((byte) keyCard.getKeyType(), (char) keyCard.getAddress(), keys);
                if (authSt == 0) {
                    AppLogger.info("jcs---->认证成功:" + keyCard.toString());
                    byte[] cardBlock = new byte[32];
                    int readSt = MT3NativeFunc.rfread((byte) keyCard.getAddress(), cardBlock);
                    if (readSt == 0) {
                        MT3NativeFunc.devbeep(4, 0, 1);
                        String cardUid = ComponentParser.parseCardUid(keyCard, cardBlock);
                        AppLogger.info("jcs---->cardUid = " + cardUid);
                        if (StringUtil.isNotEmpty(cardUid)) {
                            return cardUid;
                        } else {
                            // Error toasts fire only for the last rule, so a failure on an earlier
                            // rule falls through silently to the next one; a failed rfread posts
                            // no toast at all.
                            if (i >= keyCards.size() - 1) {
                                ToastEvent toastEvent = new ToastEvent();
                                toastEvent.setErrorMsg(ManagerApp.getInstance().getString(R.string.data_type_error));
                                BusProvider.getInstance().post(toastEvent);
                            }
                        }
                    }
                } else {
                    AppLogger.info("jcs---->认证失败:" + keyCard.toString());
                    if (i >= keyCards.size() - 1) {
                        ToastEvent toastEvent = new ToastEvent();
                        toastEvent.setErrorMsg(ManagerApp.getInstance().getString(R.string.password_error));
                        BusProvider.getInstance().post(toastEvent);
                    }
                }
            }
        }
        return null;
    }

    /**
     * Returns false when getDeviceList throws or returns nothing; otherwise true on the first
     * device whose vendor and product ids both match.
     */
    private boolean isUsbDevicePresent(int vid, int pid) {
        UsbDevice usbDevice = null;
        UsbManager mUsbManager = (UsbManager) ManagerApp.getInstance().getSystemService(Context.USB_SERVICE);
        HashMap<String, UsbDevice> deviceList = null;
        try {
            deviceList = mUsbManager.getDeviceList();
        } catch (Exception e) {
            AppLogger.debug("jcs---->", e.toString());
        }

        if (deviceList != null) {
            if (deviceList.size() > 0) {
                if (!deviceList.isEmpty()) {
                    Collection<UsbDevice> deviceCollection = deviceList.values();
                    Iterator<UsbDevice> iterator = deviceCollection.iterator();
                    while (iterator.hasNext()) {
                        usbDevice = iterator.next();
                        int vendorId = usbDevice.getVendorId();
                        int productId = usbDevice.getProductId();
                        if (vendorId == vid && productId == pid) {
                            return true;
                        }
                    }
                }
            }
        }
        return false;
    }

    /**
     * Runs the getenforce command and returns its whole standard output untrimmed, or whatever was
     * read before an exception, or an empty string if the command could not start. Both readers
     * are closed and the process is destroyed in every case.
     */
    private String getSelinuxMode() {
        Process process = null;
        BufferedReader in = null;
        InputStreamReader ir = null;
        StringBuffer log = new StringBuffer();
        try {
            process = Runtime.getRuntime().exec("getenforce");
            ir = new InputStreamReader(process.getInputStream());
            in = new BufferedReader(ir);
            char[] buffer = new char[4096];
            int read;
            while ((read = in.read(buffer)) > 0) {
                log.append(buffer, 0, read);
            }
            process.waitFor();
        } catch (Exception e) {
            AppLogger.debug("getSELinuxMode", e.toString());
        } finally {
            try {
                if (ir != null) {
                    ir.close();
                }
                if (in != null) {
                    in.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
            if (process != null) {
                process.destroy();
            }
        }
        return log.toString();
    }

    private void loadKeys() {
        // Skipped when only the UID is read, because the polling loop then never calls
        // readKeyCard; the previous list is left as it was.
        if (AppSettings.readCardUidOnly) {
            return;
        }
        keyCards.clear();
        keyCards.add(ComponentParser.createDefaultCard(true));
        String cardRules = PosSettings.getCardRuleNewData();
        if (StringUtil.isNotEmpty(cardRules)) {
            // Rules are separated by ##BBB## and the fields inside a rule by ##AAA##. Field 0 is
            // ignored, fields 1 to 5 are required, and a rule with fewer than 6 fields is dropped.
            // For example, a 7-field rule sets keyArea from field 6 and leaves keyMode 0 and both
            // card strings empty. A non-numeric value in a numeric field throws
            // NumberFormatException out of loadKeys and out of startRead.
            String[] cardArray = cardRules.split("##BBB##");
            for (String s : cardArray) {
                if (StringUtil.isNotEmpty(s)) {
                    String[] ruleArray = s.split("##AAA##");
                    if (ruleArray != null && ruleArray.length >= 6) {
                        int valid = Integer.valueOf(ruleArray[1]);
                        int keyType = Integer.valueOf(ruleArray[2]);
                        int block = Integer.valueOf(ruleArray[3]);
                        int secret = Integer.valueOf(ruleArray[4]);
                        String key = ruleArray[5];
                        int keyArea = 0;
                        int keyMode = 0;
                        String irregularCards = "";
                        String errorCards = "";
                        if (ruleArray.length >= 7) {
                            keyArea = Integer.valueOf(ruleArray[6]);
                        }
                        if (ruleArray.length >= 8) {
                            keyMode = Integer.valueOf(ruleArray[7]);
                        }
                        if (ruleArray.length >= 9) {
                            irregularCards = ruleArray[8];
                        }
                        if (ruleArray.length >= 10) {
                            errorCards = ruleArray[9];
                        }
                        // The arguments follow M1Card's order, which differs from the field order:
                        // secret (field 4) comes before block (field 3).
                        keyCards.add(new M1Card(valid, keyType, key, secret, block, keyArea, keyMode, irregularCards, errorCards));
                    }
                }
            }
        }
    }

    private void dispatchCard(String cardNo) {
        // Posts only while reading and enabled are both set, so a card read just after stopRead
        // clears reading is dropped. When the feature switch is on, every "NO." is removed, so
        // "NO.1234" becomes "1234". Only the length of the number is logged.
        if (reading && enabled) {
            if (FeatureSwitch.shouldStripCardNoPrefix() && cardNo.contains("NO.")) {
                cardNo = cardNo.replace("NO.", "");
            }
            AppLogger.getInstance().log("读卡器读取到卡号，长度：" + cardNo.length());
            InputEvent inputEvent = new InputEvent();
            inputEvent.setType(1);
            inputEvent.setData(cardNo);
            BusProvider.getInstance().post(inputEvent);
        }
    }

    private void closeUsbHelper() {
        if (usbHelper != null) {
            usbHelper.close();
        }
    }

    /**
     * Replaces any previous helper. If the descriptor is negative, the native device stays
     * unopened, getversion stays empty, and the polling loop tries again on its next pass.
     */
    public void openDevice() {
        closeUsbHelper();
        usbHelper = new UsbDeviceHelper(ManagerApp.getInstance());
        int fd = usbHelper.openDevice(USB_VENDOR_ID, USB_PRODUCT_ID);
        if (fd < 0) {
            AppLogger.debug("chl", "initUsbCardRead device_fd < 0");
            return;
        }
        String mode = getSelinuxMode();

        // The path-based native open is used when getenforce reports Enforcing, or on Android O or
        // later; otherwise only the descriptor is passed.
        if ("Enforcing".equals(mode.trim()) || Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            deviceFd = MT3NativeFunc.opendevicefdpath(usbHelper.getDevicePath(), fd);
        } else {
            deviceFd = MT3NativeFunc.opendevicefd(fd);
        }
    }

    public synchronized void startRead() {
        // On an x86 CPU ABI no thread starts, and a plain string is posted to the bus instead of
        // an event.
        if (ClickGuard.getCpuAbi().equals("x86")) {
            BusProvider.getInstance().post("读卡器不支持当前设备cpu架构");
            return;
        }

        AppLogger.getInstance().log("UsbCardReaderManager startRead()");

        //初始化
        closeUsbHelper();
        usbHelper = new UsbDeviceHelper(ManagerApp.getInstance());
        // Keys are loaded before reading is set, so the list is complete before the loop can use
        // it.
        loadKeys();
        reading = true;

        thread = new Thread(new Runnable() {
            @Override
            public void run() {
                // Runs only while reading holds and this thread is still the one in the field;
                // stopRead nulls the field, and a later startRead replaces it.
                while (reading && thread == Thread.currentThread()) {
                    if (!enabled) {
                        SystemClock.sleep(300);
                        continue;
                    }
                    String version = MT3NativeFunc.getversion();
                    // An empty version is taken to mean the native device is not open. With no
                    // reader attached, the loop waits 1500 ms and then 300 ms more, so it checks
                    // about every 1.8 s.
                    if (TextUtils.isEmpty(version)) {
                        versionOk = false;
                        if (isUsbDevicePresent(USB_VENDOR_ID, USB_PRODUCT_ID)) {
                            openDevice();
                        } else {
                            SystemClock.sleep(1500);
                        }
                    } else {
                        versionOk = true;

                        int cardType = AppSettings.cardReaderType;
                        // Card types other than 0 and 1 read nothing; the loop only waits 300 ms.
                        if (cardType == 1) {
                            AppLogger.info("jcs----> 非接触CPU卡");
                            byte[] outUid = new byte[10];
                            byte[] scrpinfo = new byte[200];
                            int[] reslen = new int[10];
                            int total = MT3NativeFunc.OpenCard(outUid, scrpinfo, reslen);
                            if (total == 0) {
                                MT3NativeFunc.devbeep(4, 0, 1);
                                // trim also strips trailing zero bytes, because it removes every
                                // character up to U+0020.
                                String uid = new String(outUid);
                                if (StringUtil.isNotEmpty(uid)) {
                                    uid = uid.trim();
                                    AppLogger.debug("chl", "寻卡成功：" + uid);
                                    dispatchCard(uid);
                                    // Sleeping 3000 ms plus the 300 ms at the bottom means a card
                                    // left on the reader is dispatched at most once every 3.3 s.
                                    SystemClock.sleep(3000);
                                }
                            }
                        } else if (cardType == 0) {
                            AppLogger.info("jcs----> M1卡");
                            byte[] card = new byte[8];
                            byte[] cardUid = new byte[20];
                            int st = MT3NativeFunc.rfcard(cardUid);
                            AppLogger.debug("chl", "startRead st>>>>>>" + st);
                            if (st == 0) {
                                if (AppSettings.readCardUidOnly) {
                                    MT3NativeFunc.devbeep(4, 0, 1);
                                    // Only the first 4 UID bytes go to hex2asc, with 8 bytes of
                                    // output room in card.
                                    MT3NativeFunc.hex2asc(cardUid, card, 4);
                                    String uid;
                                    if (AppSettings.useUidConversion) {
                                        uid = ComponentParser.convertCardUid(ComponentParser.createDefaultCard(false), card);
                                    } else {
                                        uid = new String(card);
                                    }
                                    dispatchCard(uid);
                                    SystemClock.sleep(3000);
                                } else {
                                    // Here the raw UID is not sent; each loaded key rule is tried
                                    // in turn, and the 3000 ms pause happens only when one of them
                                    // yields a value.
                                    String uid = readKeyCard(keyCards);
                                    if (StringUtil.isNotEmpty(uid)) {
                                        dispatchCard(uid);
                                        SystemClock.sleep(3000);
                                    }
                                }
                            }
                        }
                    }
                    SystemClock.sleep(300);
                }
                // Takes the same lock as startRead and closes the helper only when no newer thread
                // has replaced this one, so a loop that ends after a restart leaves the new loop's
                // helper open.
                synchronized (UsbCardReader.this) {
                    if (thread == null || thread == Thread.currentThread()) {
                        closeUsbHelper();
                    }
                }
            }
        });
        thread.setDaemon(true);
        thread.start();
    }

    /**
     * Clears reading and the thread field so the loop exits at its next check, and closes the
     * native device at once; the USB helper is closed by the loop's own cleanup. On x86, where
     * startRead never starts a thread, the native close is skipped.
     */
    public void stopRead() {
        reading = false;
        thread = null;
        versionOk = false;
        if (!ClickGuard.getCpuAbi().equals("x86")) {
            MT3NativeFunc.closedevice();
        }
        AppLogger.debug("jcs---->", "stopUsbCardRead>>>>>>>>>>>>>>>>>>>>>>");
    }


    /**
     * Reads a card once, outside the polling loop, with a single given rule. It reopens the native
     * device when getversion is empty and the reader is attached, and returns null when the reader
     * is absent or rfcard finds no card. The USB helper is closed before returning either way.
     */
    public String readCard(M1Card cardType) {
        String version = MT3NativeFunc.getversion();
        AppLogger.debug("chl", "startRead >>>>>>>>>>>>version>>>" + version);
        if (TextUtils.isEmpty(version)) {
            if (isUsbDevicePresent(USB_VENDOR_ID, USB_PRODUCT_ID)) {
                openDevice();
            } else {
                return null;
            }
        }
        byte[] cardUid = new byte[20];
        int st = MT3NativeFunc.rfcard(cardUid);
        if (st == 0) {
            List<M1Card> list = new ArrayList<>(1);
            list.add(cardType);
            closeUsbHelper();
            return readKeyCard(list);
        }
        closeUsbHelper();
        return null;
    }

    public static boolean isCardReader(UsbDevice usbDevice) {
        // Null-safe check against the same vendor and product id pair used to open the reader.
        return usbDevice != null && usbDevice.getVendorId() == USB_VENDOR_ID && usbDevice.getProductId() == USB_PRODUCT_ID;
    }
}
