// Stand-in for the AndBase (com.ab) library's list refresh listener; the library can't be had.
package com.ab.view.listener;

/**
 * Told when a pull-to-refresh list is pulled down (refresh) or up (load more).
 */
public interface AbOnListViewListener {
    void onRefresh();

    void onLoadMore();
}
