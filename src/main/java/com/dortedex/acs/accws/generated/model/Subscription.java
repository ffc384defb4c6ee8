/*
 * Carries the body of the subscription PUT, which holds a sender id and an event type. Gson
 * serializes them as SenderId and EventType. The notification client sets both fields before
 * sending. Equality, hashing and toString all use both fields and tolerate nulls.
 */
package com.dortedex.acs.accws.generated.model;

import com.google.gson.annotations.SerializedName;

import java.util.Objects;

import io.swagger.annotations.ApiModel;
import io.swagger.annotations.ApiModelProperty;

/**
 * Used to subscribe to messages.
 */
@ApiModel(description = "Used to subscribe to messages.")
public class Subscription {

    /**
     * Holds the sender id the client passes in; it stays null until setSenderId is called.
     */
    @SerializedName("SenderId")
    private String senderId = null;

    @SerializedName("EventType")
    private String eventType = null;

    /**
     * The unique identifier for a device. (Serial)
     *
     * @return senderId
     **/
    @ApiModelProperty(required = true, value = "The unique identifier for a device. (Serial)")
    public String getSenderId() {
        return senderId;
    }

    public void setSenderId(String senderId) {
        this.senderId = senderId;
    }

    @Override
    public boolean equals(java.lang.Object o) {
        if (this == o) {
            return true;
        }
        // Because classes are compared exactly, subclass instances are never equal to a
        // Subscription.
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        Subscription subscription = (Subscription) o;
        return Objects.equals(this.senderId, subscription.senderId) &&
                Objects.equals(this.eventType, subscription.eventType);
    }

    @Override
    public int hashCode() {
        // Hash is 31*hash(senderId)+hash(eventType), which stays consistent with equals; for
        // example, two null fields give 0.
        return 31 * Objects.hashCode(senderId) + Objects.hashCode(eventType);
    }

    /**
     * The type of event
     *
     * @return eventType
     **/
    @ApiModelProperty(required = true, value = "The type of event")
    public String getEventType() {
        return eventType;
    }

    public void setEventType(String eventType) {
        this.eventType = eventType;
    }


    @Override
    public String toString() {

        return "class Subscription {\n" +
                "    senderId: " + toIndentedString(senderId) + "\n" +
                "    eventType: " + toIndentedString(eventType) + "\n" +
                "}";
    }

    /**
     * Convert the given object to string with each line indented by 4 spaces
     * (except the first line).
     */
    private String toIndentedString(java.lang.Object o) {
        if (o == null) {
            return "null";
        }
        // Prefixes four spaces to every line after the first, so "x\ny" prints as "x\n    y".
        return o.toString().replace("\n", "\n    ");
    }

}
