package cn.valririo.www.service.push;

import java.util.ArrayList;
import java.util.List;

import cn.valririo.www.mo.SdkKitchenProductItem;

/**
 * What the push channel delivered for the main screen: serving messages (dishes ready to serve)
 * and kitchen items. The push client (GeTui) is not on this device, so both stay empty.
 */
public final class GeTuiPushService {
    public static final List<Object> servingMessages = new ArrayList<>();
    public static final List<SdkKitchenProductItem> kitchenItems = new ArrayList<>();

    private GeTuiPushService() {
    }
}
