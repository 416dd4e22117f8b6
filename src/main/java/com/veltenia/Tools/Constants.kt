package com.veltenia.Tools

object Constants {
    /** The lift module's own access-point address, used while the phone is on its Wi-Fi. */
    const val KEY_IP_ADDRESS = "192.168.4.1"
}
