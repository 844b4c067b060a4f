package com.zallerix.share.schema.impl;

import com.zallerix.share.schema.Experiment;
import com.zallerix.share.schema.StateVariant;

import java.util.Collection;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Optional;
import java.util.Set;

/**
 * The explicit variants of an on-state, keyed by their coordinates: the set of their proper and
 * concurrent experiences.
 */
public class VariantSpace {

	private final Map<Set<Experiment.Experience>, StateVariant> variants = new LinkedHashMap<>();

	/**
	 * An empty space for the given on-state; its variants are placed with replaceVariant.
	 */
	public VariantSpace(Experiment.OnState onState) {
	}

	public Collection<StateVariant> getAll() {
		return variants.values();
	}

	public Optional<StateVariant> get(Set<Experiment.Experience> coordinates) {
		return Optional.ofNullable(variants.get(coordinates));
	}

	/**
	 * Places the variant at its coordinates; returns the variant it replaced there, if any.
	 */
	public Optional<StateVariant> replaceVariant(StateVariant variant) {
		var coordinates = new HashSet<Experiment.Experience>(variant.getConcurrentExperiences());
		coordinates.add(variant.getExperience());
		return Optional.ofNullable(variants.put(coordinates, variant));
	}
}
