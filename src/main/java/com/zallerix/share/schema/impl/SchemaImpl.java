/*
 * Holds a parsed schema's name, optional description, hooks, optional flusher, states and
 * experiments, and answers lookups by name. Each lookup scans its list in order with
 * CollectionsUtils.find and returns the first element whose name equals the argument, or an empty
 * Optional.
 */
package com.zallerix.share.schema.impl;

import com.zallerix.share.schema.EventFlusher;
import com.zallerix.share.schema.Experiment;
import com.zallerix.share.schema.Schema;
import com.zallerix.share.schema.SchemaHook;
import com.zallerix.share.schema.State;
import com.zallerix.share.util.CollectionsUtils;

import java.util.List;
import java.util.Optional;

/**
 * A parsed schema. Its hooks, flusher, states and experiments point back to it through the
 * ImmutableLazy that the parser sets to this object.
 */
public class SchemaImpl implements Schema {

	private final Annotated<String> name;
	/**
	 * Empty when the schema has no 'description' key; the annotation carries its source location.
	 */
	private final Optional<Annotated<String>> description;
	private final List<SchemaHook> hooks;
	private final Optional<EventFlusher> flusher;
	private final List<State> states;
	private final List<Experiment> experiments;

	public SchemaImpl(Annotated<String> name, Optional<Annotated<String>> description, List<SchemaHook> hooks,
			Optional<EventFlusher> flusher, List<State> states, List<Experiment> experiments) {
		this.name = name;
		this.description = description;
		this.hooks = hooks;
		this.flusher = flusher;
		this.states = states;
		this.experiments = experiments;
	}

	@Override
	public String getName() {
		return name.value();
	}

	@Override
	public Optional<String> getDescription() {
		// Drops the source location and keeps only the text.
		return description.map(Annotated::value);
	}

	@Override
	public List<SchemaHook> getHooks() {
		return hooks;
	}

	@Override
	public Optional<EventFlusher> getFlusher() {
		return flusher;
	}

	@Override
	public List<State> getStates() {
		return states;
	}

	@Override
	public Optional<State> getState(String name) {
		// With duplicate state names, only the earliest one in the list can be found.
		return CollectionsUtils.find(states, state -> state.getName().equals(name));
	}

	@Override
	public List<Experiment> getExperiments() {
		return experiments;
	}

	@Override
	public Optional<Experiment> getExperiment(String name) {
		// Same first-match rule as getState; the parser passes this list as a List.copyOf
		// snapshot.
		return CollectionsUtils.find(experiments, experiment -> experiment.getName().equals(name));
	}

	@Override
	public String toString() {
		return name.value();
	}
}
