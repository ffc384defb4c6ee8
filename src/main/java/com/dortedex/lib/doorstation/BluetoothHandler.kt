package com.dortedex.lib.doorstation

import android.bluetooth.BluetoothClass
import android.bluetooth.BluetoothDevice

/** Tells the Bluetooth devices that a call can use: headsets and hands-free sets. */
object BluetoothHandler {
    fun checkIfDeviceIsHeadsetHandsfree(device: BluetoothDevice?): Boolean {
        val deviceClass = device?.bluetoothClass?.deviceClass ?: return false
        return deviceClass == BluetoothClass.Device.AUDIO_VIDEO_WEARABLE_HEADSET ||
            deviceClass == BluetoothClass.Device.AUDIO_VIDEO_HANDSFREE ||
            deviceClass == BluetoothClass.Device.AUDIO_VIDEO_CAR_AUDIO
    }
}
