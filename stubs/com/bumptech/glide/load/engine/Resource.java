// Stand-in for com.bumptech.glide.load.engine.Resource, Glide's engine resource (an AAR): a decoded
// value.
package com.bumptech.glide.load.engine;

public interface Resource<Z> {
    Class<Z> getResourceClass();

    Z get();

    int getSize();

    void recycle();
}
