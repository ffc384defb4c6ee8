/*
 * Describes the response shape of the organizations query for Apollo's runtime. Child lists come
 * before their parents because object properties initialize in order.
 */
package com.dortedex.vmsapi.api.selections

import com.apollographql.apollo3.api.CompiledArgument
import com.apollographql.apollo3.api.CompiledField
import com.apollographql.apollo3.api.CompiledSelection
import com.apollographql.apollo3.api.CompiledVariable
import com.apollographql.apollo3.api.CustomScalarType
import com.apollographql.apollo3.api.ObjectType
import com.apollographql.apollo3.api.list
import com.apollographql.apollo3.api.notNull
import com.dortedex.vmsapi.api.type.ApplicationRole
import com.dortedex.vmsapi.api.type.GraphQLString

/**
 * Builds the CompiledField tree that OrganizationsQuery.rootField hands to Apollo. Each private
 * list is the selection set of one field, and only __root is public.
 */
object OrganizationsQuerySelections {
    /**
     * arn uses the custom scalar Arn mapped to kotlin.Any and marked notNull, in line with the
     * AnyAdapter and !! used for arn in the response adapter.
     */
    private val __target: List<CompiledSelection> = listOf(
        CompiledField.Builder(
            name = "arn",
            type = CustomScalarType("Arn", "kotlin.Any").notNull()
        ).build()
    )

    /**
     * applicationRole keeps its nullable type, while target is notNull, matching Access.fromJson,
     * which requires target.
     */
    private val __accesses: List<CompiledSelection> = listOf(
        CompiledField.Builder(
            name = "applicationRole",
            type = ApplicationRole.type
        ).build(),
        CompiledField.Builder(
            name = "target",
            type = ObjectType.Builder("Target").build().notNull()
        ).selections(__target).build()
    )

    /**
     * accesses is a nullable list of non-null Access objects: notNull() applies to the element
     * type before list() wraps it.
     */
    private val __myAxisPrincipal: List<CompiledSelection> = listOf(
        CompiledField.Builder(
            name = "accesses",
            type = ObjectType.Builder("Access").build().notNull().list()
        ).selections(__accesses).build()
    )

    /**
     * Has the same three fields and nullability as ResourceGroup in the response adapter.
     */
    private val __resourceGroups: List<CompiledSelection> = listOf(
        CompiledField.Builder(
            name = "arn",
            type = CustomScalarType("Arn", "kotlin.Any").notNull()
        ).build(),
        CompiledField.Builder(
            name = "name",
            type = GraphQLString.type.notNull()
        ).build(),
        CompiledField.Builder(
            name = "description",
            type = GraphQLString.type
        ).build()
    )

    /**
     * myAxisPrincipal is typed Principal and stays nullable, like the Self field that holds it.
     */
    private val __self: List<CompiledSelection> = listOf(
        CompiledField.Builder(
            name = "myAxisPrincipal",
            type = ObjectType.Builder("Principal").build()
        ).selections(__myAxisPrincipal).build()
    )

    /**
     * Int is built inline as a CustomScalarType each time. skip is non-null, and take and total
     * are nullable, as Page.fromJson expects.
     */
    private val __page: List<CompiledSelection> = listOf(
        CompiledField.Builder(
            name = "skip",
            type = CustomScalarType("Int", "kotlin.Int").notNull()
        ).build(),
        CompiledField.Builder(
            name = "take",
            type = CustomScalarType("Int", "kotlin.Int")
        ).build(),
        CompiledField.Builder(
            name = "total",
            type = CustomScalarType("Int", "kotlin.Int")
        ).build()
    )

    /**
     * Lists the same five fields as the organizations selection in OPERATION_DOCUMENT.
     * resourceGroups is [ResourceGroup!]!, a non-null list of non-null items.
     */
    private val __organizations: List<CompiledSelection> = listOf(
        CompiledField.Builder(
            name = "arn",
            type = CustomScalarType("Arn", "kotlin.Any").notNull()
        ).build(),
        CompiledField.Builder(
            name = "name",
            type = GraphQLString.type.notNull()
        ).build(),
        CompiledField.Builder(
            name = "description",
            type = GraphQLString.type
        ).build(),
        CompiledField.Builder(
            name = "self",
            type = ObjectType.Builder("Self").build()
        ).selections(__self).build(),
        CompiledField.Builder(
            name = "resourceGroups",
            type = ObjectType.Builder("ResourceGroup").build().notNull().list().notNull()
        ).selections(__resourceGroups).build()
    )

    /**
     * organizations is declared [Organization!]! here, while page may be null.
     */
    private val __organizations3: List<CompiledSelection> = listOf(
        CompiledField.Builder(
            name = "organizations",
            type = ObjectType.Builder("Organization").build().notNull().list().notNull()
        ).selections(__organizations).build(),
        CompiledField.Builder(
            name = "page",
            type = ObjectType.Builder("Page").build()
        ).selections(__page).build()
    )

    /**
     * Binds the skip, take and filter arguments to the query variables of the same names through
     * CompiledVariable instead of fixed values, so their values come from the OrganizationsQuery
     * instance being run.
     */
    val __root: List<CompiledSelection> = listOf(
        CompiledField.Builder(
            name = "organizations3",
            type = ObjectType.Builder("Organizations3Payload").build()
        ).arguments(listOf(
            CompiledArgument.Builder(name = "skip", value = CompiledVariable("skip")).build(),
            CompiledArgument.Builder(name = "take", value = CompiledVariable("take")).build(),
            CompiledArgument.Builder(name = "filter", value = CompiledVariable("filter")).build()
        )).selections(__organizations3).build()
    )
}
