package com.garsafen.bean.response;

import java.io.Serializable;

/**
 * The fresh-produce recognition answer a cart line was added from; the cart only keeps it to
 * know that the line came from recognition (it then announces the product by voice).
 */
public class FreshAiResponse implements Serializable {
    private static final long serialVersionUID = 1L;
}
