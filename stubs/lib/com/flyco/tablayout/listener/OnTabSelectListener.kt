// Stand-in for FlycoTabLayout (com.flyco.tablayout): small working replacement of the members this app calls.
package com.flyco.tablayout.listener

interface OnTabSelectListener {
    fun onTabSelect(position: Int)
    fun onTabReselect(position: Int)
}
