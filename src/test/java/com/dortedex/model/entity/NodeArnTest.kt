/*
 * Checks that NodeArn.fromString sorts ARN strings into resource-group and organization kinds and
 * returns null for anything else. It also checks that Arn.fromString trims surrounding spaces and
 * reads the organization id.
 */
package com.dortedex.model.entity

import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test

class NodeArnTest {

    @Test
    fun nodeArnsResolveToResourceGroupOrOrganization() {
        val group = NodeArn.fromString("arn:acx:organization:org1:resource-group:rg7")
        assertTrue(group is NodeArn.ResourceGroupArn)
        assertEquals("org1", (group as NodeArn.ResourceGroupArn).arn.arn.organizationId())

        val org = NodeArn.fromString("arn:acx:organization:org1")
        assertEquals("arn:acx:organization:org1", (org as NodeArn.OrganizationArn).arn.arn.toStringRepresentation())

        // A camera ARN, a string without the arn prefix and an empty organization id all give null
        // rather than throwing.
        assertNull(NodeArn.fromString("arn:acx:camera:c1"))
        assertNull(NodeArn.fromString("organization:org1"))
        assertNull(NodeArn.fromString("arn:acx:organization:"))
    }

    @Test
    fun resourceArnGivesItsOrganization() {
        // The leading and trailing spaces are gone in toStringRepresentation on the assertion
        // below.
        val arn = Arn.fromString(" arn:acx:organization:org9:resource-group:rg1:system:s3 ")
        assertEquals("org9", arn.organizationId())
        assertEquals("arn:acx:organization:org9:resource-group:rg1:system:s3", arn.toStringRepresentation())
    }
}
