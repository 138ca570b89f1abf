package hys;

import android.content.Context;

import cn.valririo.www.mo.Product;

/** Speaks a product added on the kiosk. Stand-in: the device has no speech engine here, it stays silent. */
public class ProductSpeaker {
    public static ProductSpeaker create(Context context) {
        return new ProductSpeaker();
    }

    public void speak(Product product) {
    }
}
