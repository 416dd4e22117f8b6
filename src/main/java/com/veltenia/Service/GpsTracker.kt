package com.veltenia.Service

/** Holds whether the location can be read; BaseActivity sets it once GPS has been turned on. */
class GpsTracker {
    private var canGetLocation = false

    fun setCanGetLocation(canGetLocation: Boolean) {
        this.canGetLocation = canGetLocation
    }
}
