package com.dortedex.acs.data

object SupportedFeaturesFilterer {

	/**
	 * Keeps groups with a non-empty supportedFeatures, in their original order.
	 */
	fun filterSupportedFeatureGroups(featureGroups: List<OSCFeatureGroup>): List<OSCFeatureGroup> {
		return featureGroups.filter {
			it.supportedFeatures.isNotEmpty()
		}
	}

	fun filterSupportedFeatures(features: List<OSCFeature>): List<OSCFeature> {
		return features.filter {
			// Keep only features whose parameters all have a paramType of at most 2
			val params = it.parameters.toList().filter {
				it.paramType <= 2
			}
			// Equal sizes mean no parameter was dropped. A feature with no parameters is kept.
			params.size == it.parameters.size
		}
	}
}
