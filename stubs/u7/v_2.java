// Stand-in for u7.v_2, the minified name of Glide's engine Resource (an AAR): a decoded value.
package u7;

public interface v_2<Z> {
    Class<Z> getResourceClass();

    Z get();

    int getSize();

    void recycle();
}
