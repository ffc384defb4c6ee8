/*
 * Request body that subscribes to one event type from one device, written by Gson under the JSON
 * keys SenderId and EventType. equals and hashCode both use the two fields with null-safe checks,
 * and toString prints each field on its own indented line.
 */
package com.dortedex.acs.remote.notificationservice.accwsgenereted.model;

import com.google.gson.annotations.SerializedName;

import io.swagger.annotations.ApiModel;
import io.swagger.annotations.ApiModelProperty;

@ApiModel(description = "Used to subscribe to messages.")

public class Subscription {
  @SerializedName("SenderId")

//A unique device identifier, i.e.serial no.
  private String senderId = null;
  @SerializedName("EventType")
  private String eventType = null;

 /**
   * The unique identifier for a device. (Serial)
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
    // getClass comparison means a subclass instance never equals a plain Subscription.
    if (o == null || getClass() != o.getClass()) {
      return false;
    }
    Subscription subscription = (Subscription) o;
    // Equal only when both sender id and event type match; null matches only null.
    return (this.senderId == null ? subscription.senderId == null : this.senderId.equals(subscription.senderId)) &&
        (this.eventType == null ? subscription.eventType == null : this.eventType.equals(subscription.eventType));
  }

  @Override
  public int hashCode() {
    int result = 0;
    // Multiplier 31 per field with null as 0; with both fields null the hash is 0, consistent with
    // equals.
    result = 31 * result + (this.senderId == null ? 0: this.senderId.hashCode());
    result = 31 * result + (this.eventType == null ? 0: this.eventType.hashCode());
    return result;
  }

 /**
   * The type of event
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
  public String toString()  {
    StringBuilder sb = new StringBuilder();
    sb.append("class Subscription {\n");
    
    sb.append("    senderId: ").append(toIndentedString(senderId)).append("\n");
    sb.append("    eventType: ").append(toIndentedString(eventType)).append("\n");
    sb.append("}");
    return sb.toString();
  }

  /**
   * Convert the given object to string with each line indented by 4 spaces
   * (except the first line).
   */
  private String toIndentedString(java.lang.Object o) {
    if (o == null) {
      return "null";
    }
    // Continuation lines get four extra spaces: "x\ny" becomes "x\n    y".
    return o.toString().replace("\n", "\n    ");
  }

}
