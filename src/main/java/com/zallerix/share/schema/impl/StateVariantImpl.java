package com.zallerix.share.schema.impl;

import com.zallerix.share.schema.Experiment;
import com.zallerix.share.schema.State;
import com.zallerix.share.schema.StateVariant;
import com.zallerix.share.schema.parser.ParserMessage;
import com.zallerix.share.schema.parser.error.SemanticError;
import com.zallerix.share.util.ImmutableLazy;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Optional;

/**
 * A variant of an experiment on a state, as defined in the schema: its proper experience by name,
 * its concurrent experiences as "experiment.experience", and its own parameters. The names are
 * resolved by postConstructor.
 */
public class StateVariantImpl implements StateVariant {

	// HEADS UP: Backpointer will be injected once the on-state is constructed.
	private final ImmutableLazy<Experiment.OnState> lazyOnState;
	private final Annotated<String> experienceName;
	private final List<Annotated<String>> concurrentExperienceNames;
	private final Map<String, String> params;
	/*
	 * Members below this line are set by postConstructor.
	 */
	private Experiment.Experience experience;
	private final List<Experiment.Experience> concurrentExperiences = new ArrayList<>();

	public StateVariantImpl(ImmutableLazy<Experiment.OnState> lazyOnState, Annotated<String> experienceName,
			List<Annotated<String>> concurrentExperienceNames, Map<String, String> params) {
		this.lazyOnState = lazyOnState;
		this.experienceName = experienceName;
		this.concurrentExperienceNames = concurrentExperienceNames;
		this.params = params;
	}

	@Override
	public Experiment.OnState getOnState() {
		return lazyOnState.get();
	}

	@Override
	public State getState() {
		return getOnState().getState();
	}

	@Override
	public Experiment getExperiment() {
		return getOnState().getExperiment();
	}

	@Override
	public Experiment.Experience getExperience() {
		return experience;
	}

	@Override
	public List<Experiment.Experience> getConcurrentExperiences() {
		return Collections.unmodifiableList(concurrentExperiences);
	}

	@Override
	public boolean isProper() {
		return concurrentExperiences.isEmpty();
	}

	@Override
	public Map<String, String> getParameters() {
		return params;
	}

	/**
	 * The proper experience, then the concurrent ones.
	 */
	public List<Experiment.Experience> getExperiences() {
		var experiences = new ArrayList<Experiment.Experience>();
		experiences.add(experience);
		experiences.addAll(concurrentExperiences);
		return experiences;
	}

	/*
	 * POST CONSTRUCTION ACTIONS
	 */

	/**
	 * Resolves the experience names; returns an error for each name that does not resolve.
	 */
	public List<ParserMessage> postConstructor() {
		var messages = new LinkedList<ParserMessage>();
		Experiment experiment = getExperiment();
		experiment.getExperience(experienceName.value()).ifPresentOrElse(
				exp -> experience = exp,
				() -> messages.add(new ParserMessage(experienceName.annotation(), SemanticError.EXPERIENCEREF_UNDEFINED, experienceName.value(), experiment.getName())));
		for (Annotated<String> reference : concurrentExperienceNames) {
			// "experiment.experience"
			String[] names = reference.value().split("\\.", 2);
			Optional<Experiment.Experience> concurrent = experiment.getSchema().getExperiment(names[0])
					.flatMap(exp -> names.length == 2 ? exp.getExperience(names[1]) : Optional.empty());
			concurrent.ifPresentOrElse(
					concurrentExperiences::add,
					() -> messages.add(new ParserMessage(reference.annotation(), SemanticError.CONCURRENT_EXPERIENCEREF_UNDEFINED, reference.value())));
		}
		return messages;
	}
}
