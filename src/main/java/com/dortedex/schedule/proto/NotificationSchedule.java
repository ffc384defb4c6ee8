/*
 * A holder that cannot be instantiated; registerAllExtensions adds nothing to the registry.
 */
package com.dortedex.schedule.proto;

public final class NotificationSchedule {
    private NotificationSchedule() {}
    public static void registerAllExtensions(
            com.google.protobuf.ExtensionRegistryLite registry) {
    }
}
