/*
 * Stand-in for the WebRTC native library (libjingle_peerconnection_so of io.github.webrtc-sdk:android),
 * which can't be loaded here. Robolectric shadows (registered in src/test/resources/robolectric.properties)
 * give the native entry points that the app reaches a plain Java body: initializing the library and
 * building factories succeed, and creating a peer connection answers null, as the library does when
 * it can't create one, so the app's connection ends in its error state instead of the process dying
 * on a missing .so. No media or data flows.
 */
package webrtcnative;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.util.ReflectionHelpers;
import org.webrtc.PeerConnection;
import org.webrtc.PeerConnectionFactory;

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
}
