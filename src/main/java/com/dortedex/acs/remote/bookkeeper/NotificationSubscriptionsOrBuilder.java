package com.dortedex.acs.remote.bookkeeper;

import com.google.protobuf.MessageLiteOrBuilder;

import java.util.List;

/**
 * Read view shared by NotificationSubscriptions and its Builder. The Builder returns its list
 * unmodifiable, so change it only through Builder methods; an index outside 0..count-1 throws.
 */
public interface NotificationSubscriptionsOrBuilder extends
        // @@protoc_insertion_point(interface_extends:NotificationSubscriptions)
        MessageLiteOrBuilder {

    /**
     * <pre>
     *subscriptions to events
     * </pre>
     *
     * <code>repeated .NotificationSubscription notificationSubscription = 1;</code>
     */
    List<NotificationSubscription> getNotificationSubscriptionList();
    /**
     * <pre>
     *subscriptions to events
     * </pre>
     *
     * <code>repeated .NotificationSubscription notificationSubscription = 1;</code>
     */
    NotificationSubscription getNotificationSubscription(int index);
    /**
     * <pre>
     *subscriptions to events
     * </pre>
     *
     * <code>repeated .NotificationSubscription notificationSubscription = 1;</code>
     */
    int getNotificationSubscriptionCount();
}
