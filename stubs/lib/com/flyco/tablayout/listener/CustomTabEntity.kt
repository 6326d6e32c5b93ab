// Stand-in for FlycoTabLayout (com.flyco.tablayout): small working replacement of the members this app calls.
package com.flyco.tablayout.listener

// One tab: its title and its icons (0 for none) when selected and not.
interface CustomTabEntity {
    fun getTabTitle(): String
    fun getTabSelectedIcon(): Int
    fun getTabUnselectedIcon(): Int
}
