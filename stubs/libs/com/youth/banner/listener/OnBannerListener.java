// Stands in for com.youth.banner.listener.OnBannerListener (youth Banner 1.x; the served 2.x has another API).
package com.youth.banner.listener;

/** Told which page (0-based, in setImages order) was tapped. */
public interface OnBannerListener {
    void OnBannerClick(int position);
}
