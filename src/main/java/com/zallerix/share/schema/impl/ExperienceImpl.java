package com.zallerix.share.schema.impl;

import com.zallerix.share.schema.Experiment;
import com.zallerix.share.schema.State;
import com.zallerix.share.util.CollectionsUtils;
import com.zallerix.share.util.ImmutableLazy;
import com.zallerix.share.yaml.YamlNode;

import java.util.Map;
import java.util.Optional;

/**
 * Container for an experiment's one experience group definition.
 */
public class ExperienceImpl implements Experiment.Experience, Named {

	//------------
	// Definition
	//------------
	
	private final Annotated<String> name;
	/*
	 *** HEADS UP ***
	 * 
	 * This member starts out empty. The backpointer is injected once the experiment is fully formed.
	 */
	private final ImmutableLazy<Experiment> maybeExperiment;
	/*
	 * Either definition -OR- default will be injected.
	 */
	private final Optional<Annotated<Boolean>> isControl;
	/**
	 * Set by postConstructor; only consulted when isControl was not defined in the schema.
	 */
	private final ImmutableLazy<Boolean> isControlDefault = new ImmutableLazy<>();
	private final Map<String, String> params;
	
	public ExperienceImpl(Annotated<String> name, Optional<Annotated<Boolean>> isControl, Map<String, String> params, ImmutableLazy<Experiment> maybeExperiment) {
		// The experiment backpointer is injected later, so only the fields are stored here.
		this.name = name;
		this.isControl = isControl;
		this.params = params;
		this.maybeExperiment = maybeExperiment;
	}
	
	@Override
	public String getName() {
		return name.value();
	}
	
	@Override
	public Experiment getExperiment() {
		// Fails if called before the experiment backpointer is injected, which also affects
		// equals, hashCode and toString.
		return maybeExperiment.get();
	}
	
	@Override
	public boolean isControl() {
		// An explicit definition wins; otherwise the default from postConstructor, which must have
		// run first because the default is read eagerly even when a definition is present.
		return isControl.map(Annotated::value).orElse(isControlDefault.get());
	}
	
	/**
	 * This experience is defined on the specified state if and only if its experiment is
	 * defined on that state and this experience is among the experiences defined there.
	 */
	@Override
	public boolean isDefinedOn(State state) {
		return getExperiment().getOnState(state).map(onState -> onState.getDefinedExperiences().contains(this)).orElse(false);
	}

	@Override
	public Map<String,String> getParameters() {
		// Merge the experiment's parameters with this experience's own.
		return CollectionsUtils.mapMerge(getExperiment().getParameters(), params);
	}

	
	/*
	 * BINDER, POST-CONSTRUCT ACTIONS
	 */
	
	public void postConstructor(int arity) {
		// With exactly one experience in the experiment, that experience is the control by
		// default; with two or more none is. For example arity 1 gives true, arity 3 gives false.
		isControlDefault.set(arity == 1);
	}
	
	/*
	 * NAMED CONTRACT 
	 */
	
	@Override
	public YamlNode<?> getNameAnnotation() {
		return name.annotation();
	}	
	
	public YamlNode<?> getIsControlAnnotation() {
		// Throws when isControl was not defined explicitly; only call when a definition exists.
		return isControl.map(Annotated::annotation).get();
	}
	
	/**
	 * @return True iff experiments and names are equal.
	 */
	@Override
	public boolean equals(Object other) {
		if (other instanceof ExperienceImpl experience)
			return this.getExperiment().equals(experience.getExperiment()) &&
					this.getName().equals(experience.getName());
		else
			return false;
	}
	
	/**
	 * Sloppy, but at least consistent with the {@code equals(Object)} contract.
	 */
	@Override
	public int hashCode() {
		// Combines the same two fields that equals compares, so equal experiences get equal
		// hashes.
		return getExperiment().hashCode() + getName().hashCode();
	}
	
	@Override
	public String toString() {
		// Formats as "experiment.experience", the form used in parser messages.
		return maybeExperiment.get().getName() + "." + name.value();
	}
}
