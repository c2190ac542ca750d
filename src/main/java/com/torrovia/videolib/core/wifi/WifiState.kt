/*
 * Publishes whether the default network is Wi-Fi or Ethernet as Compose state, and tells the
 * download controller on an IO coroutine when that changes. register reads the active network
 * first and then follows the default-network callback, so isWifi stays false until register runs.
 * It also stays false if the connectivity service is missing.
 */
package com.torrovia.videolib.core.wifi

import android.content.Context
import android.net.ConnectivityManager
import android.net.Network
import android.net.NetworkCapabilities
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import com.torrovia.videolib.RR
import com.torrovia.videolib.core.DownloadController
import com.torrovia.videolib.kit.ioLaunch

/**
 * 当前网络是否为wifi(以太网也算)，网络变化时通知下载队列
 */
object WifiState {
    var isWifi by mutableStateOf(false)

    private fun isWifi(caps: NetworkCapabilities?): Boolean {
        caps ?: return false
        return caps.hasTransport(NetworkCapabilities.TRANSPORT_WIFI) ||
                caps.hasTransport(NetworkCapabilities.TRANSPORT_ETHERNET)
    }

    fun register(context: Context) {
        val cm = context.getSystemService(ConnectivityManager::class.java) ?: return
        // Read before the callback is registered, so the state is right before any change arrives.
        isWifi = isWifi(cm.getNetworkCapabilities(cm.activeNetwork))
        cm.registerDefaultNetworkCallback(object : ConnectivityManager.NetworkCallback() {
            override fun onCapabilitiesChanged(network: Network, caps: NetworkCapabilities) {
                onChange(isWifi(caps))
            }

            override fun onLost(network: Network) {
                // Losing the default network counts as not Wi-Fi.
                onChange(false)
            }
        })
    }

    fun onChange(wifi: Boolean) {
        // Capability callbacks can repeat the same value; returning early limits onNetChange calls
        // to real switches.
        if (wifi == isWifi) return
        RR.i("网络变化,wifi:$wifi")
        isWifi = wifi
        ioLaunch {
            DownloadController.onNetChange()
        }
    }
}
