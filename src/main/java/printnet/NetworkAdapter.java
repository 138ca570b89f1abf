package printnet;

import printjob.PrintAdapter;

/** A network printer reached at an address. */
public interface NetworkAdapter extends PrintAdapter {
    String getAddress();

    void setAddress(String address);
}
