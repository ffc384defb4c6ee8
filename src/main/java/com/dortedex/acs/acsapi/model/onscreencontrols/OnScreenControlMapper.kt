/*
 * Translates on-screen control data between the Gson models and the com.dortedex.acs.data classes,
 * in both directions. Group mapping recurses into child groups and calls feature mapping for each
 * feature, which in turn calls parameter mapping, so one call converts a whole tree. The class
 * keeps no state, so calls can come in any order and on any instance.
 */
package com.dortedex.acs.acsapi.model.onscreencontrols

import com.dortedex.acs.data.OSCFeature
import com.dortedex.acs.data.OSCFeatureGroup
import com.dortedex.acs.data.OSCParameter

/**
 * Converts between the Gson models and the com.dortedex.acs.data types field by field, so each pair of
 * functions round-trips without loss.
 */
class OnScreenControlMapper {
    fun mapToOSCParameterModel(oscParameter: OSCParameter): OSCParameterModel {
        // run puts the source object's properties in scope, so each named argument reads the
        // same-named property of the receiver.
        return oscParameter.run {
            OSCParameterModel(
                type = type,
                paramType = paramType,
                paramName = paramName,
                niceName = niceName,
                defaultValue = defaultValue,
                jsonKey = jsonKey,
                jsonValue = jsonValue,
                jsonVariableFormat = jsonVariableFormat
            )
        }
    }

    fun mapFromOSCParameterModel(oscParameterModel: OSCParameterModel): OSCParameter {
        return oscParameterModel.run {
            OSCParameter(
                type = type,
                paramType = paramType,
                paramName = paramName,
                niceName = niceName,
                defaultValue = defaultValue,
                jsonKey = jsonKey,
                jsonValue = jsonValue,
                jsonVariableFormat = jsonVariableFormat
            )
        }
    }

    /**
     * Scalar fields pass straight across, and the parameters list is rebuilt element by element
     * through mapToOSCParameterModel, so an empty list stays empty.
     */
    fun mapToOSCFeatureModel(oscFeature: OSCFeature): OSCFeatureModel {
        return oscFeature.run {
            OSCFeatureModel(
                users = users,
                name = name,
                niceName = niceName,
                info = info,
                requestType = requestType,
                requestPayload = requestPayload,
                requestUrl = requestUrl,
                jsonTemplate = jsonTemplate,
                response = response,
                parameters = parameters.map { parameter ->
                    mapToOSCParameterModel(parameter) }
            )
        }
    }

    /**
     * This mirrors mapToOSCFeatureModel, building each parameter with mapFromOSCParameterModel and
     * keeping list order.
     */
    fun mapFromOSCFeatureModel(oscFeatureModel: OSCFeatureModel): OSCFeature {
        return oscFeatureModel.run {
            OSCFeature(
                users = users,
                name = name,
                niceName = niceName,
                info = info,
                requestType = requestType,
                requestPayload = requestPayload,
                requestUrl = requestUrl,
                jsonTemplate = jsonTemplate,
                response = response,
                parameters = parameters.map { parameter ->
                    mapFromOSCParameterModel(parameter)
                }
            )
        }
    }

    /**
     * The names differ on each side: supportedFeatureGroups fills featureGroups and
     * supportedFeatures fills features. Each child group goes through this same method, so
     * recursion depth equals nesting depth. For example, a root holding two child groups with one
     * feature each makes three group calls and two feature calls.
     */
    fun mapToOSCFeatureGroupModel(oscFeatureGroup: OSCFeatureGroup): OSCFeatureGroupModel {
        return oscFeatureGroup.run {
            OSCFeatureGroupModel(
                name = name,
                niceName = niceName,
                featureGroups = supportedFeatureGroups.map { featureGroup ->
                    mapToOSCFeatureGroupModel(featureGroup)
                },
                features = supportedFeatures.map { feature ->
                    mapToOSCFeatureModel(feature)
                }
            )
        }
    }

    /**
     * This inverts mapToOSCFeatureGroupModel: featureGroups fills supportedFeatureGroups and
     * features fills supportedFeatures. A leaf group has empty lists, so map returns empty lists
     * and the recursion stops there.
     */
    fun mapFromOSCFeatureGroupModel(oscFeatureGroupModel: OSCFeatureGroupModel): OSCFeatureGroup {
        return oscFeatureGroupModel.run {
            OSCFeatureGroup(
                name = name,
                niceName = niceName,
                supportedFeatureGroups = featureGroups.map { featureGroup ->
                    mapFromOSCFeatureGroupModel(featureGroup)
                },
                supportedFeatures = features.map { feature ->
                    mapFromOSCFeatureModel(feature)
                })
        }
    }
}
