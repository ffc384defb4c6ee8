/*
 * Request body describing one app installation, holding its push-service consumer token and an
 * application type string, which Gson writes under the JSON keys ConsumerToken and
 * ApplicationType. equals and hashCode both use the two fields with null-safe checks, so equal
 * instances share a hash code, and toString prints each field on its own indented line for
 * logging.
 */
package com.dortedex.acs.remote.notificationservice.accwsgenereted.model;

import com.google.gson.annotations.SerializedName;

import io.swagger.annotations.ApiModel;
import io.swagger.annotations.ApiModelProperty;

@ApiModel(description = "A specific application installation.")

public class ApplicationInstance {
  @SerializedName("ConsumerToken")

//Google or apple push-service Id.
  private String consumerToken = null;
  @SerializedName("ApplicationType")

//Platform and environment specifier
  private String applicationType = null;

 /**
   * The unique identifier for an application instance, from google/apple
   * @return consumerToken
  **/
  
  @ApiModelProperty(required = true, value = "The unique identifier for an application instance, from google/apple")
  public String getConsumerToken() {
    return consumerToken;
  }
  public void setConsumerToken(String consumerToken) {
    this.consumerToken = consumerToken;
  }

 /**
   * The type of application, the platform and the environment - in the format APPTYPE_PLATFORM_ENV
   * @return applicationType
  **/
  
  @ApiModelProperty(required = true, value = "The type of application, the platform and the environment - in the format APPTYPE_PLATFORM_ENV")
  public String getApplicationType() {
    return applicationType;
  }
  public void setApplicationType(String applicationType) {
    this.applicationType = applicationType;
  }


  @Override
  public boolean equals(java.lang.Object o) {
    if (this == o) {
      return true;
    }
    // Comparing getClass rather than using instanceof means an instance of a subclass never equals
    // a plain ApplicationInstance.
    if (o == null || getClass() != o.getClass()) {
      return false;
    }
    ApplicationInstance applicationInstance = (ApplicationInstance) o;
    // Equal only when both fields match; a null field matches only another null field.
    return (this.consumerToken == null ? applicationInstance.consumerToken == null : this.consumerToken.equals(applicationInstance.consumerToken)) &&
        (this.applicationType == null ? applicationInstance.applicationType == null : this.applicationType.equals(applicationInstance.applicationType));
  }

  @Override
  public int hashCode() {
    int result = 0;
    // Each field is folded in with multiplier 31 and null counts as 0; with both fields null the
    // result stays 0, matching equals, which treats two nulls as equal.
    result = 31 * result + (this.consumerToken == null ? 0: this.consumerToken.hashCode());
    result = 31 * result + (this.applicationType == null ? 0: this.applicationType.hashCode());
    return result;
  }


  @Override
  public String toString()  {
    StringBuilder sb = new StringBuilder();
    sb.append("class ApplicationInstance {\n");
    
    sb.append("    consumerToken: ").append(toIndentedString(consumerToken)).append("\n");
    sb.append("    applicationType: ").append(toIndentedString(applicationType)).append("\n");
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
    // Indents continuation lines of a value: "a\nb" becomes "a\n    b", so nested text lines up
    // under its field name.
    return o.toString().replace("\n", "\n    ");
  }

}
