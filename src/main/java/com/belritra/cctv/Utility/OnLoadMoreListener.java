/*
 * Single no-argument callback asking the implementer to load further items.
 */
package com.belritra.cctv.Utility;

public interface OnLoadMoreListener {
    void onLoadMore();
}
