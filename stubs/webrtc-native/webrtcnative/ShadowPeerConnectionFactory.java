/*
 * Stand-in for the WebRTC native library (libjingle_peerconnection_so of io.github.webrtc-sdk:android),
 * which can't be loaded here. Robolectric shadows (registered in src/test/resources/robolectric.properties)
 * give the native entry points that the app reaches a plain Java body: initializing the library and
 * building the factories succeed, and creating a peer connection answers null, as the library does
 * when it can't create one. The app's signaling then runs as usual, but no media or data flows
 * (the app drops the device's offer when it has no peer connection), instead of the process dying
 * on a missing .so.
 */
package webrtcnative;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.util.ReflectionHelpers;
import org.webrtc.PeerConnection;
import org.webrtc.PeerConnectionFactory;
import org.webrtc.SoftwareVideoDecoderFactory;
import org.webrtc.SoftwareVideoEncoderFactory;

@Implements(PeerConnectionFactory.class)
public class ShadowPeerConnectionFactory {

    @Implementation
    protected static void initialize(PeerConnectionFactory.InitializationOptions options) {
    }

    @Implementation
    protected void __constructor__(long nativeFactory) {
    }

    @Implementation
    protected PeerConnection createPeerConnection(PeerConnection.RTCConfiguration rtcConfig,
                                                  PeerConnection.Observer observer) {
        return null;
    }

    @Implementation
    protected void dispose() {
    }

    /** Building a factory needs no native code here. */
    @Implements(PeerConnectionFactory.Builder.class)
    public static class ShadowBuilder {
        @Implementation
        protected PeerConnectionFactory createPeerConnectionFactory() {
            return ReflectionHelpers.callConstructor(PeerConnectionFactory.class,
                    ReflectionHelpers.ClassParameter.from(long.class, 1L));
        }
    }

    /** The software codec factories only hold a native handle until a codec is asked for. */
    @Implements(SoftwareVideoEncoderFactory.class)
    public static class ShadowSoftwareVideoEncoderFactory {
        @Implementation
        protected static long nativeCreateFactory() {
            return 1L;
        }
    }

    @Implements(SoftwareVideoDecoderFactory.class)
    public static class ShadowSoftwareVideoDecoderFactory {
        @Implementation
        protected static long nativeCreateFactory() {
            return 1L;
        }
    }
}
