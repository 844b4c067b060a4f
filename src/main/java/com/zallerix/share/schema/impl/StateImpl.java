package com.zallerix.share.schema.impl;

import com.zallerix.share.schema.Experiment;
import com.zallerix.share.schema.Schema;
import com.zallerix.share.schema.State;
import com.zallerix.share.schema.StateHook;
import com.zallerix.share.schema.StateVariant;
import com.zallerix.share.util.ImmutableLazy;

import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;

/**
 * A state of the schema, with a lazily injected backpointer to its schema.
 */
public class StateImpl implements State {

	private final ImmutableLazy<Schema> lazySchema;
	private final Annotated<String> name;
	private final Map<String, String> params;
	private final List<StateHook> hooks;

	public StateImpl(ImmutableLazy<Schema> lazySchema, Annotated<String> name, Map<String, String> params, List<StateHook> hooks) {
		this.lazySchema = lazySchema;
		this.name = name;
		this.params = params;
		this.hooks = hooks;
	}

	@Override
	public Schema getSchema() {
		return lazySchema.get();
	}

	@Override
	public String getName() {
		return name.value();
	}

	@Override
	public Map<String, String> getParameters() {
		return params;
	}

	@Override
	public List<StateHook> getHooks() {
		return hooks;
	}

	@Override
	public List<Experiment> getInstrumentedExperiments() {
		return getSchema().getExperiments().stream().filter(this::isInstrumentedBy).toList();
	}

	@Override
	public boolean isInstrumentedBy(Experiment experiment) {
		return experiment.getOnState(this).isPresent();
	}

	/**
	 * Returns the variant on this state whose coordinates, its proper experience and its
	 * concurrent experiences, are exactly the given vector, looked up in the on-states of the
	 * vector's experiments. Null if there is none: the vector conflicts on this state.
	 */
	public StateVariant resolveFor(Set<Experiment.Experience> vector) {
		for (Experiment.Experience experience : vector) {
			Optional<StateVariant> variant = experience.getExperiment().getOnState(this)
					.flatMap(onState -> ((ExperimentOnStateImpl) onState).getVariant(vector));
			if (variant.isPresent())
				return variant.get();
		}
		return null;
	}

	@Override
	public String toString() {
		return name.value();
	}
}
