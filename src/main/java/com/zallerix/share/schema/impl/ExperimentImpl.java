/*
 * Holds one parsed experiment's parts as the parser built them and answers lookups over them. Name
 * lookups scan the lists with CollectionsUtils.find, so the first match wins where names repeat,
 * and an unknown name gives an empty Optional. getSchema reads the holder that the parser shares
 * with every state and experiment of one schema and sets once the SchemaImpl is built.
 */
package com.zallerix.share.schema.impl;

import com.zallerix.share.schema.Experiment;
import com.zallerix.share.schema.ExperimentHook;
import com.zallerix.share.schema.Schema;
import com.zallerix.share.schema.State;
import com.zallerix.share.schema.TimeToLive;
import com.zallerix.share.util.CollectionsUtils;
import com.zallerix.share.util.ImmutableLazy;

import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Optional;

/**
 * An experiment of the schema. Its experiences, on-states and hooks point back to it through the
 * ImmutableLazy that the parser sets to this object.
 */
public class ExperimentImpl implements Experiment {

	/**
	 * The same holder instance is passed by the parser to the schema's states, hooks and flusher
	 * as well.
	 */
	private final ImmutableLazy<Schema> lazySchema;
	private final Annotated<String> name;
	private final List<Experience> experiences;
	private final Map<String, String> params;
	private final TimeToLive timeToLive;
	private final List<ExperimentHook> hooks;
	/**
	 * Kept as the concrete type because getOnState matches on ExperimentOnStateImpl.getName, which
	 * OnState does not declare.
	 */
	private final List<ExperimentOnStateImpl> onStates;

	public ExperimentImpl(ImmutableLazy<Schema> lazySchema, Annotated<String> name, List<Experience> experiences, Map<String, String> params,
			TimeToLive timeToLive, List<ExperimentHook> hooks, List<ExperimentOnStateImpl> onStates) {
		this.lazySchema = lazySchema;
		this.name = name;
		this.experiences = experiences;
		this.params = params;
		this.timeToLive = timeToLive;
		this.hooks = hooks;
		this.onStates = onStates;
	}

	@Override
	public String getName() {
		return name.value();
	}

	@Override
	public Schema getSchema() {
		return lazySchema.get();
	}

	@Override
	public List<Experience> getExperiences() {
		return experiences;
	}

	@Override
	public Optional<Experience> getExperience(String name) {
		// Linear scan; with two experiences of the same name, only the first is ever returned.
		return CollectionsUtils.find(experiences, experience -> experience.getName().equals(name));
	}

	@Override
	public List<OnState> getOnStates() {
		// The unmodifiable view also widens List<ExperimentOnStateImpl> to List<OnState>, which a
		// plain return could not do.
		return Collections.unmodifiableList(onStates);
	}

	/**
	 * Matched by the state's name, so that it answers before the on-states have resolved their
	 * state.
	 */
	@Override
	public Optional<OnState> getOnState(State state) {
		// The cast widens Optional<ExperimentOnStateImpl> to Optional<OnState>; it cannot fail.
		return CollectionsUtils.find(onStates, onState -> onState.getName().equals(state.getName())).map(OnState.class::cast);
	}

	@Override
	public Map<String, String> getParameters() {
		return params;
	}

	@Override
	public TimeToLive getTimeToLive() {
		return timeToLive;
	}

	@Override
	public List<ExperimentHook> getHooks() {
		return hooks;
	}

	@Override
	public String toString() {
		return name.value();
	}
}
