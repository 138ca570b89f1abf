package cn.valririo.www.android_phone_pos.activity.comm;

import chain.StockCheckStep;
import cn.valririo.www.mo.Product;

/**
 * What a screen hands a chosen product to before it is sold: process runs the product through the
 * chain's steps, addStep puts the screen's own last step in place of the plain sell step.
 */
public interface StockActionChain {

    void process(Product product);

    void addStep(StockCheckStep step);
}
