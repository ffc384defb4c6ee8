/*
 * Reads the organizations query's JSON reply into OrganizationsQuery's nested data classes, one
 * adapter object per level. Fields are matched by name in any order; a required field that is
 * missing fails the parse, while nullable ones stay null.
 */
package com.dortedex.vmsapi.api.adapter

import com.apollographql.apollo3.api.Adapter
import com.apollographql.apollo3.api.AnyAdapter
import com.apollographql.apollo3.api.CustomScalarAdapters
import com.apollographql.apollo3.api.IntAdapter
import com.apollographql.apollo3.api.NullableIntAdapter
import com.apollographql.apollo3.api.NullableStringAdapter
import com.apollographql.apollo3.api.StringAdapter
import com.apollographql.apollo3.api.json.JsonReader
import com.apollographql.apollo3.api.json.JsonWriter
import com.apollographql.apollo3.api.list
import com.apollographql.apollo3.api.nullable
import com.apollographql.apollo3.api.obj
import com.dortedex.vmsapi.api.OrganizationsQuery
import com.dortedex.vmsapi.api.type.ApplicationRole
import com.dortedex.vmsapi.api.type.adapter.ApplicationRole_ResponseAdapter

/**
 * Groups one Adapter per object level of the organizations reply. Data is the entry point, reached
 * from OrganizationsQuery.adapter() through obj(). Each level reaches the next level's adapter
 * through obj() as well.
 */
object OrganizationsQuery_ResponseAdapter {

    object Data : Adapter<OrganizationsQuery.Data> {
        /**
         * selectName returns the position of a matched name in this list, and the when branches
         * below match on that position, so changing the list's order means renumbering the
         * branches.
         */
        val RESPONSE_NAMES = listOf("organizations3")

        /**
         * Starts with every field null and fills each one as its name turns up; the loop ends as
         * soon as selectName returns a value that is not a listed position.
         */
        override fun fromJson(reader: JsonReader, customScalarAdapters: CustomScalarAdapters): OrganizationsQuery.Data {
            var organizations3: OrganizationsQuery.Organizations3? = null

            while (true) {
                when (reader.selectName(RESPONSE_NAMES)) {
                    // organizations3 is nullable, so a JSON null and a missing key both leave Data
                    // with a null payload.
                    0 -> organizations3 = Organizations3.obj().nullable().fromJson(reader, customScalarAdapters)
                    else -> break
                }
            }

            return OrganizationsQuery.Data(organizations3)
        }

        /**
         * Writes names and values only, with no enclosing braces, so it has to be called through
         * obj(), like every caller in this object. Every field is written, with null ones as JSON
         * null.
         */
        override fun toJson(writer: JsonWriter, customScalarAdapters: CustomScalarAdapters, value: OrganizationsQuery.Data) {
            writer.name("organizations3")
            Organizations3.obj().nullable().toJson(writer, customScalarAdapters, value.organizations3)
        }
    }

    object Organizations3 : Adapter<OrganizationsQuery.Organizations3> {
        val RESPONSE_NAMES = listOf("organizations", "page")

        /**
         * Both fields are nullable, so this level never fails on its own; failures can still come
         * from the nested Organization and Page adapters.
         */
        override fun fromJson(reader: JsonReader, customScalarAdapters: CustomScalarAdapters): OrganizationsQuery.Organizations3 {
            var organizations: List<OrganizationsQuery.Organization>? = null
            var page: OrganizationsQuery.Page? = null

            while (true) {
                when (reader.selectName(RESPONSE_NAMES)) {
                    // The list itself may be null, but its elements go through obj() without
                    // nullable(), so each element is read as an object.
                    0 -> organizations = Organization.obj().list().nullable().fromJson(reader, customScalarAdapters)
                    // page is nullable, so a reply without it leaves Page null and callers cannot
                    // count on total being known.
                    1 -> page = Page.obj().nullable().fromJson(reader, customScalarAdapters)
                    else -> break
                }
            }

            return OrganizationsQuery.Organizations3(organizations, page)
        }

        override fun toJson(writer: JsonWriter, customScalarAdapters: CustomScalarAdapters, value: OrganizationsQuery.Organizations3) {
            writer.name("organizations")
            Organization.obj().list().nullable().toJson(writer, customScalarAdapters, value.organizations)
            writer.name("page")
            Page.obj().nullable().toJson(writer, customScalarAdapters, value.page)
        }
    }

    object Organization : Adapter<OrganizationsQuery.Organization> {
        val RESPONSE_NAMES = listOf("arn", "name", "description", "self", "resourceGroups")

        /**
         * Example: {"name":"A","arn":"x","resourceGroups":[]} gives selectName positions 1, 0 and
         * 4, then the loop ends. description and self stay null, which their types allow.
         */
        override fun fromJson(reader: JsonReader, customScalarAdapters: CustomScalarAdapters): OrganizationsQuery.Organization {
            var arn: Any? = null
            var name: String? = null
            var description: String? = null
            var self: OrganizationsQuery.Self? = null
            var resourceGroups: List<OrganizationsQuery.ResourceGroup>? = null

            while (true) {
                when (reader.selectName(RESPONSE_NAMES)) {
                    // arn is read as Any, which keeps whatever JSON value the server sent instead
                    // of forcing a String.
                    0 -> arn = AnyAdapter.fromJson(reader, customScalarAdapters)
                    1 -> name = StringAdapter.fromJson(reader, customScalarAdapters)
                    2 -> description = NullableStringAdapter.fromJson(reader, customScalarAdapters)
                    3 -> self = Self.obj().nullable().fromJson(reader, customScalarAdapters)
                    // resourceGroups is read without nullable(), unlike organizations; if the key
                    // is missing, the !! below fails.
                    4 -> resourceGroups = ResourceGroup.obj().list().fromJson(reader, customScalarAdapters)
                    else -> break
                }
            }

            // The !! on arn, name and resourceGroups throws NullPointerException when any of them
            // never appeared, e.g. an organization sent without a name. description and self pass
            // through as null.
            return OrganizationsQuery.Organization(arn!!, name!!, description, self, resourceGroups!!)
        }

        /**
         * Writes the fields in RESPONSE_NAMES order, while reading does not depend on that order.
         */
        override fun toJson(writer: JsonWriter, customScalarAdapters: CustomScalarAdapters, value: OrganizationsQuery.Organization) {
            writer.name("arn")
            AnyAdapter.toJson(writer, customScalarAdapters, value.arn)
            writer.name("name")
            StringAdapter.toJson(writer, customScalarAdapters, value.name)
            writer.name("description")
            NullableStringAdapter.toJson(writer, customScalarAdapters, value.description)
            writer.name("self")
            Self.obj().nullable().toJson(writer, customScalarAdapters, value.self)
            writer.name("resourceGroups")
            ResourceGroup.obj().list().toJson(writer, customScalarAdapters, value.resourceGroups)
        }
    }

    /**
     * Unwraps one nullable level between Organization and the principal; a reply with self but no
     * myAxisPrincipal gives a Self whose only field is null.
     */
    object Self : Adapter<OrganizationsQuery.Self> {
        val RESPONSE_NAMES = listOf("myAxisPrincipal")

        override fun fromJson(reader: JsonReader, customScalarAdapters: CustomScalarAdapters): OrganizationsQuery.Self {
            var myAxisPrincipal: OrganizationsQuery.MyAxisPrincipal? = null

            while (true) {
                when (reader.selectName(RESPONSE_NAMES)) {
                    0 -> myAxisPrincipal = MyAxisPrincipal.obj().nullable().fromJson(reader, customScalarAdapters)
                    else -> break
                }
            }

            return OrganizationsQuery.Self(myAxisPrincipal)
        }

        override fun toJson(writer: JsonWriter, customScalarAdapters: CustomScalarAdapters, value: OrganizationsQuery.Self) {
            writer.name("myAxisPrincipal")
            MyAxisPrincipal.obj().nullable().toJson(writer, customScalarAdapters, value.myAxisPrincipal)
        }
    }

    object MyAxisPrincipal : Adapter<OrganizationsQuery.MyAxisPrincipal> {
        val RESPONSE_NAMES = listOf("accesses")

        override fun fromJson(reader: JsonReader, customScalarAdapters: CustomScalarAdapters): OrganizationsQuery.MyAxisPrincipal {
            var accesses: List<OrganizationsQuery.Access>? = null

            while (true) {
                when (reader.selectName(RESPONSE_NAMES)) {
                    // A null accesses list stays null rather than becoming empty, so a missing
                    // list and an empty one reach callers differently.
                    0 -> accesses = Access.obj().list().nullable().fromJson(reader, customScalarAdapters)
                    else -> break
                }
            }

            return OrganizationsQuery.MyAxisPrincipal(accesses)
        }

        override fun toJson(writer: JsonWriter, customScalarAdapters: CustomScalarAdapters, value: OrganizationsQuery.MyAxisPrincipal) {
            writer.name("accesses")
            Access.obj().list().nullable().toJson(writer, customScalarAdapters, value.accesses)
        }
    }

    object Access : Adapter<OrganizationsQuery.Access> {
        val RESPONSE_NAMES = listOf("applicationRole", "target")

        override fun fromJson(reader: JsonReader, customScalarAdapters: CustomScalarAdapters): OrganizationsQuery.Access {
            var applicationRole: ApplicationRole? = null
            var target: OrganizationsQuery.Target? = null

            while (true) {
                when (reader.selectName(RESPONSE_NAMES)) {
                    // applicationRole goes through the enum adapter wrapped in nullable(). A JSON
                    // null stays null, and a role string the enum lacks comes back as its
                    // UNKNOWN__ value instead of failing.
                    0 -> applicationRole = ApplicationRole_ResponseAdapter.nullable().fromJson(reader, customScalarAdapters)
                    1 -> target = Target.obj().fromJson(reader, customScalarAdapters)
                    else -> break
                }
            }

            // target is required: an access sent without one makes the !! throw, which fails the
            // whole reply.
            return OrganizationsQuery.Access(applicationRole, target!!)
        }

        override fun toJson(writer: JsonWriter, customScalarAdapters: CustomScalarAdapters, value: OrganizationsQuery.Access) {
            writer.name("applicationRole")
            ApplicationRole_ResponseAdapter.nullable().toJson(writer, customScalarAdapters, value.applicationRole)
            writer.name("target")
            Target.obj().toJson(writer, customScalarAdapters, value.target)
        }
    }

    /**
     * Holds just the arn, read the same way as an organization's arn.
     */
    object Target : Adapter<OrganizationsQuery.Target> {
        val RESPONSE_NAMES = listOf("arn")

        override fun fromJson(reader: JsonReader, customScalarAdapters: CustomScalarAdapters): OrganizationsQuery.Target {
            var arn: Any? = null

            while (true) {
                when (reader.selectName(RESPONSE_NAMES)) {
                    0 -> arn = AnyAdapter.fromJson(reader, customScalarAdapters)
                    else -> break
                }
            }

            return OrganizationsQuery.Target(arn!!)
        }

        override fun toJson(writer: JsonWriter, customScalarAdapters: CustomScalarAdapters, value: OrganizationsQuery.Target) {
            writer.name("arn")
            AnyAdapter.toJson(writer, customScalarAdapters, value.arn)
        }
    }

    object ResourceGroup : Adapter<OrganizationsQuery.ResourceGroup> {
        val RESPONSE_NAMES = listOf("arn", "name", "description")

        override fun fromJson(reader: JsonReader, customScalarAdapters: CustomScalarAdapters): OrganizationsQuery.ResourceGroup {
            var arn: Any? = null
            var name: String? = null
            var description: String? = null

            while (true) {
                when (reader.selectName(RESPONSE_NAMES)) {
                    0 -> arn = AnyAdapter.fromJson(reader, customScalarAdapters)
                    1 -> name = StringAdapter.fromJson(reader, customScalarAdapters)
                    2 -> description = NullableStringAdapter.fromJson(reader, customScalarAdapters)
                    else -> break
                }
            }

            // Follows the same rules as Organization for the shared fields: arn and name are
            // required and description may be null.
            return OrganizationsQuery.ResourceGroup(arn!!, name!!, description)
        }

        override fun toJson(writer: JsonWriter, customScalarAdapters: CustomScalarAdapters, value: OrganizationsQuery.ResourceGroup) {
            writer.name("arn")
            AnyAdapter.toJson(writer, customScalarAdapters, value.arn)
            writer.name("name")
            StringAdapter.toJson(writer, customScalarAdapters, value.name)
            writer.name("description")
            NullableStringAdapter.toJson(writer, customScalarAdapters, value.description)
        }
    }

    object Page : Adapter<OrganizationsQuery.Page> {
        val RESPONSE_NAMES = listOf("skip", "take", "total")

        override fun fromJson(reader: JsonReader, customScalarAdapters: CustomScalarAdapters): OrganizationsQuery.Page {
            var skip: Int? = null
            var take: Int? = null
            var total: Int? = null

            while (true) {
                when (reader.selectName(RESPONSE_NAMES)) {
                    // skip uses IntAdapter rather than the nullable one, and the !! at the end
                    // rejects a Page without it; e.g. {"skip":20,"take":10,"total":null} gives
                    // Page(20, 10, null).
                    0 -> skip = IntAdapter.fromJson(reader, customScalarAdapters)
                    1 -> take = NullableIntAdapter.fromJson(reader, customScalarAdapters)
                    2 -> total = NullableIntAdapter.fromJson(reader, customScalarAdapters)
                    else -> break
                }
            }

            return OrganizationsQuery.Page(skip!!, take, total)
        }

        /**
         * Writes all three fields, so a null take or total comes out as JSON null rather than
         * being left out.
         */
        override fun toJson(writer: JsonWriter, customScalarAdapters: CustomScalarAdapters, value: OrganizationsQuery.Page) {
            writer.name("skip")
            IntAdapter.toJson(writer, customScalarAdapters, value.skip)
            writer.name("take")
            NullableIntAdapter.toJson(writer, customScalarAdapters, value.take)
            writer.name("total")
            NullableIntAdapter.toJson(writer, customScalarAdapters, value.total)
        }
    }

}
