package cn.valririo.www.util;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import cn.valririo.www.mo.CustomerTagMapping;

/** Puts a customer's tags in the shop's tag order (the order the tags were made in, by uid). */
public final class CustomerTagSorter {

    private CustomerTagSorter() {
    }

    public static void sort(List<CustomerTagMapping> mappings) {
        Collections.sort(mappings, new Comparator<CustomerTagMapping>() {
            @Override
            public int compare(CustomerTagMapping a, CustomerTagMapping b) {
                return Long.compare(a.getCustomerTagUid(), b.getCustomerTagUid());
            }
        });
    }
}
