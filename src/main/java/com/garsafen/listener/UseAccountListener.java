package com.garsafen.listener;

/**
 * Told whether a model account check passed.
 */
public interface UseAccountListener {
    void onResult(boolean ok);
}
