/*
 * Offers a static extension-registration hook that leaves the given registry unchanged.
 */
package com.dortedex.acs.remote.bookkeeper;

import com.google.protobuf.ExtensionRegistryLite;

public final class NotificationSubscriptionOuterClass {
    /**
     * Private, so no instances can be created.
     */
    private NotificationSubscriptionOuterClass() {}
    public static void registerAllExtensions(
            ExtensionRegistryLite registry) {
    }
}
