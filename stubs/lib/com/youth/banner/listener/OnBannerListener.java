// Stand-in for youth Banner (com.youth.banner): small working replacement of the members this app calls.
package com.youth.banner.listener;

public interface OnBannerListener {
    void OnBannerClick(int position);
}
