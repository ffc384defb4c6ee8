/*
 * Carries the body of the application-instance PUT. The notification client fills in the consumer
 * token from the stored registration token and the application type from the application id. Gson
 * serializes the fields under the capitalized names given in the annotations. Equality and hashing
 * use both fields and tolerate nulls, and toString prints each field on its own indented line.
 */
package com.dortedex.acs.accws.generated.model;

import com.google.gson.annotations.SerializedName;

import java.util.Objects;

import io.swagger.annotations.ApiModel;
import io.swagger.annotations.ApiModelProperty;

/**
 * A specific application installation.
 */
@ApiModel(description = "A specific application installation.")
public class ApplicationInstance {

    /**
     * Sent as ConsumerToken; stays null until the client sets it.
     */
    @SerializedName("ConsumerToken")
    private String consumerToken = null;

    @SerializedName("ApplicationType")
    private String applicationType = null;

    /**
     * The unique identifier for an application instance, from google/apple
     *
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
     *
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
        // The exact class check, rather than instanceof, means an instance of a subclass never
        // equals an ApplicationInstance.
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        ApplicationInstance applicationInstance = (ApplicationInstance) o;
        return Objects.equals(this.consumerToken, applicationInstance.consumerToken) &&
                Objects.equals(this.applicationType, applicationInstance.applicationType);
    }

    @Override
    public int hashCode() {
        // Combines the two hashes as 31*a+b, so objects that are equal under equals share a hash.
        // For example, with both fields null the result is 31*0+0 = 0.
        return 31 * Objects.hashCode(consumerToken) + Objects.hashCode(applicationType);
    }


    @Override
    public String toString() {

        return "class ApplicationInstance {\n" +
                "    consumerToken: " + toIndentedString(consumerToken) + "\n" +
                "    applicationType: " + toIndentedString(applicationType) + "\n" +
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
        // Indents every line after the first by four spaces so a multi-line value stays nested
        // under its label; for example, "a\nb" becomes "a\n    b".
        return o.toString().replace("\n", "\n    ");
    }

}
