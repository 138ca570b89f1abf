// Stand-in for com.chanven.lib.cptr.loadmore.OnLoadMoreListener (Ultra pull-to-refresh with
// load-more, an AAR).
package com.chanven.lib.cptr.loadmore;

public interface OnLoadMoreListener {
    void loadMore();
}
