package com.dortedex.webrtc

import android.content.Context
import androidx.test.core.app.ApplicationProvider
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class ConnectionFactoryTest {
    @Test
    fun probe() {
        val manager = WebRtcConnectionManager()
        manager.initialize(object : Authenticator { override val accessToken = "t" }, "ws://127.0.0.1:9",
            ApplicationProvider.getApplicationContext<Context>())
    }
}
