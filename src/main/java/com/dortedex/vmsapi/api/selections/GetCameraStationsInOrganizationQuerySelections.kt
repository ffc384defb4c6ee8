/*
 * Describes, as Apollo compiled selections, which fields the cameraStationsInOrganization query
 * requests and how nullable each one is. The lists are built bottom-up: capability fields nest
 * inside camera station fields, those nest inside the payload's cameraStations list, and that list
 * hangs under the root field with its three arguments. Kotlin initializes object properties in the
 * order they are written. Each nested list must therefore be declared above the list that uses it,
 * or it would still be null when the outer list is built.
 */
package com.dortedex.vmsapi.api.selections

import com.apollographql.apollo3.api.CompiledArgument
import com.apollographql.apollo3.api.CompiledField
import com.apollographql.apollo3.api.CompiledSelection
import com.apollographql.apollo3.api.CompiledVariable
import com.apollographql.apollo3.api.list
import com.apollographql.apollo3.api.notNull
import com.dortedex.vmsapi.api.type.CameraStation
import com.dortedex.vmsapi.api.type.CameraStationsPayload
import com.dortedex.vmsapi.api.type.CapabilityItem
import com.dortedex.vmsapi.api.type.CapabilityItemId
import com.dortedex.vmsapi.api.type.DateTime
import com.dortedex.vmsapi.api.type.GraphQLBoolean
import com.dortedex.vmsapi.api.type.GraphQLID
import com.dortedex.vmsapi.api.type.GraphQLString
import com.dortedex.vmsapi.api.type.ServerType

object GetCameraStationsInOrganizationQuerySelections {
    /**
     * Leaf selection for each capability: id and version are both non-null. The capabilities list
     * itself and its entries may be null.
     */
    private val __capabilities: List<CompiledSelection> = listOf(
        CompiledField.Builder(
            name = "id",
            type = CapabilityItemId.type.notNull()
        ).build(),
        CompiledField.Builder(
            name = "version",
            type = GraphQLString.type.notNull()
        ).build()
    )

    /**
     * Fields requested for each camera station. The resource group fields, lastSeen, localServerId
     * and capabilities have no notNull, so code that reads the response must allow them to be
     * absent.
     */
    private val __cameraStations: List<CompiledSelection> = listOf(
        CompiledField.Builder(
            name = "id",
            type = GraphQLID.type.notNull()
        ).build(),
        CompiledField.Builder(
            name = "inventoryId",
            type = GraphQLID.type.notNull()
        ).build(),
        CompiledField.Builder(
            name = "name",
            type = GraphQLString.type.notNull()
        ).build(),
        CompiledField.Builder(
            name = "organizationId",
            type = GraphQLID.type.notNull()
        ).build(),
        CompiledField.Builder(
            name = "organizationName",
            type = GraphQLString.type.notNull()
        ).build(),
        CompiledField.Builder(
            name = "resourceGroupId",
            type = GraphQLID.type
        ).build(),
        CompiledField.Builder(
            name = "resourceGroupName",
            type = GraphQLString.type
        ).build(),
        CompiledField.Builder(
            name = "resourceGroupArn",
            type = GraphQLString.type
        ).build(),
        CompiledField.Builder(
            name = "isActive",
            type = GraphQLBoolean.type.notNull()
        ).build(),
        CompiledField.Builder(
            name = "serverType",
            type = ServerType.type.notNull()
        ).build(),
        CompiledField.Builder(
            name = "lastSeen",
            type = DateTime.type
        ).build(),
        CompiledField.Builder(
            name = "localServerId",
            type = GraphQLString.type
        ).build(),
        CompiledField.Builder(
            name = "capabilities",
            type = CapabilityItem.type.list()
        ).selections(__capabilities).build()
    )

    /**
     * The payload holds a list of non-null stations. The list itself may be null, but no element
     * in it may be.
     */
    private val __cameraStationsInOrganization: List<CompiledSelection> = listOf(
        CompiledField.Builder(
            name = "cameraStations",
            type = CameraStation.type.notNull().list()
        ).selections(__cameraStations).build()
    )

    /**
     * This is the only public selection. Its three arguments are bound by name to operation
     * variables. Renaming an argument here also requires renaming the matching variable wherever
     * the operation defines its variables.
     */
    val __root: List<CompiledSelection> = listOf(
        CompiledField.Builder(
            name = "cameraStationsInOrganization",
            type = CameraStationsPayload.type.notNull()
        ).arguments(listOf(
            CompiledArgument.Builder(
                name = "filter",
                value = CompiledVariable("filter")
            ).build(),
            CompiledArgument.Builder(
                name = "includeInactive",
                value = CompiledVariable("includeInactive")
            ).build(),
            CompiledArgument.Builder(
                name = "organizationId",
                value = CompiledVariable("organizationId")
            ).build()
        )).selections(__cameraStationsInOrganization).build()
    )
}
