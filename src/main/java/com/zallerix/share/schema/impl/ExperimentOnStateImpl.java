/*
 * Ties one experiment to one state and keeps the variants of that pairing. The constructor takes
 * only names and explicit variants. postConstructor then resolves the state through the
 * experiment's schema, runs each variant's own postConstructor, builds the VariantSpace and checks
 * every explicit variant, returning parser messages. The fields state and variantSpace stay null
 * until that call succeeds, so getState, getVariants, getVariant and toString rely on it having
 * run first.
 */
package com.zallerix.share.schema.impl;

import com.zallerix.share.error.CoreException;
import com.zallerix.share.error.SchemaApiError;
import com.zallerix.share.error.UserError;
import com.zallerix.share.schema.Experiment;
import com.zallerix.share.schema.State;
import com.zallerix.share.schema.StateVariant;
import com.zallerix.share.schema.parser.ParserMessage;
import com.zallerix.share.schema.parser.error.SemanticError;
import com.zallerix.share.util.CollectionsUtils;
import com.zallerix.share.util.ImmutableLazy;
import com.zallerix.share.util.immutable.ImmutableSet;
import com.zallerix.share.yaml.YamlNode;

import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;

public class ExperimentOnStateImpl implements Experiment.OnState, Named {

	private final Annotated<String> stateName;
	private final ImmutableLazy<Experiment> lazyExperiment;
	private final List<Annotated<String>> experienceNames;
	/*
	 * HEADS UP: Members below this line are not ready until backpointer is injected.
	 */
	private final List<Annotated<StateVariant>> explicitVariants;
	/**
	 * Set only when the state resolves and no variant reports an ERROR or worse; in every other
	 * case it stays null.
	 */
	private VariantSpace variantSpace;
	private State state;

	
	/**
	 * Creates a new instance of ExperimentOnState from an experiment declared in the schema.
	 */
	public ExperimentOnStateImpl(ImmutableLazy<Experiment> lazyExperiment, Annotated<String> stateName, List<Annotated<String>> experienceNames, List<Annotated<StateVariant>> explicitVariants) {
		super();
		this.stateName = stateName;
		this.lazyExperiment = lazyExperiment;
		this.experienceNames = experienceNames;
		this.explicitVariants = explicitVariants;
	}
	
	@Override
	public State getState() {
		return state;
	}
	
	@Override
	public Experiment getExperiment() {
		return lazyExperiment.get();
	}

	@Override
	public Set<StateVariant> getVariants() {
		return new ImmutableSet<>(variantSpace.getAll());
	}

	@Override
	public Optional<StateVariant> getVariant(Experiment.Experience proper, Experiment.Experience... concurrent) {
		// A set, so the order of the concurrent experiences does not matter and repeated ones
		// collapse into one.
		HashSet<Experiment.Experience> coordinates = new HashSet<>();
		// Only the proper experience is checked against the experiment; concurrent experiences go
		// into the lookup unchecked.
		if (! getExperiment().getExperiences().contains(proper))
			throw new CoreException.User(SchemaApiError.PROPER_EXPERIENCE_NOT_IN_EXPERIMENT, proper, getExperiment());
		coordinates.add(proper);
		for (Experiment.Experience exp : concurrent) {
			coordinates.add(exp);
		}
		// The lookup key is the whole set, the proper experience plus the concurrent ones.
		return variantSpace.get(coordinates);
	}
	
	@Override
	public Set<Experiment.Experience> getDefinedExperiences() {
		// An empty name list means every experience of the experiment is defined here. Otherwise
		// the experiences are filtered by name: with experiences A, B, C and names [B, X], the
		// result is {B}, and X is ignored.
		return experienceNames.isEmpty() 
			? new HashSet<>(lazyExperiment.get().getExperiences())
			: lazyExperiment.get().getExperiences()
				.stream()
				.filter(exp -> {
					List<String> definedExperienceNames = experienceNames.stream().map(Annotated::value).toList();
					return definedExperienceNames.contains(exp.getName());
				})
				.collect(Collectors.toSet());
	}
	
	/*
	 * POST CONSTRUCTION ACTIONS
	 */
	
	/**
	 * Resolves the state reference, builds the variant space and validates the explicit variants.
	 * Returns the parser messages collected along the way.
	 */
	public List<ParserMessage> postConstructor() {
		var messages = new LinkedList<ParserMessage>();
		// Both the experiment backpointer and its schema must already be set, because the state is
		// looked up by name through them.
		Optional<State> stateOpt = getExperiment().getSchema().getState(stateName.value());
		if (stateOpt.isPresent()) {
			// We have a matching state.
			state = stateOpt.get();
			// Construct all the variants. Collect construction errors.
			List<ParserMessage> messagesFromVariants = explicitVariants.stream()
					.flatMap(variant -> ((StateVariantImpl)variant.value()).postConstructor().stream())
					.toList();
			// Warnings below ERROR severity still let the variant space be built; one error skips
			// building it and all the checks below.
			if (CollectionsUtils.find(messagesFromVariants, msg -> msg.severity.greaterOrEqual(UserError.Severity.ERROR)).isEmpty()) {
				// No errors. Initialize the variant space then do cross construction-validation. 
				variantSpace = new VariantSpace(this);
				
				// Checks come in order: control experience, phantom concurrent experience,
				// duplicate. Only the first failure is reported for each variant, and
				// replaceVariant runs only when the first two checks pass, so a rejected variant
				// never enters the space.
				explicitVariants.forEach(annotatedVariant -> {
					StateVariant variant = annotatedVariant.value();
					if (variant.getExperience().isControl()) {
						messages.add(new ParserMessage(annotatedVariant.annotation(), SemanticError.EXPERIENCEREF_ISCONTROL, variant.getExperience().getName()));
					}
					// Look for phantom concurrent experiences, if any. Report as an error if found.
					else if (variant.getConcurrentExperiences().stream().anyMatch(exp -> exp.isDefinedOn(variant.getState()) == false)) {
						// Finds the first phantom again so the message can name it along with the
						// state.
						Experiment.Experience phantom = variant.getConcurrentExperiences().stream()
								.filter(exp -> exp.isDefinedOn(variant.getState()) == false).findFirst().get();
						messages.add(new ParserMessage(annotatedVariant.annotation(), SemanticError.CONJOINT_VARIANT_CONJOINT_PHANTOM, phantom.toString(), variant.getState().getName()));
					}
					// A variant that replaces a previously defined one is a duplicate.
					else if (variantSpace.replaceVariant(variant).isPresent()) {
						List<String> expNames = ((StateVariantImpl)variant).getExperiences().stream().map(exp -> exp.toString()).toList();
						messages.add(new ParserMessage(annotatedVariant.annotation(), SemanticError.VARIANT_DUPE, String.join(",",expNames)));
					}
				});
			}
			// Messages from the variants themselves come after the cross-validation messages.
			messages.addAll(messagesFromVariants);
			return List.copyOf(messages);
		}
		else {		
			// The state stays null here, so the accessors that depend on it cannot be used on this
			// instance.
			messages.add(new ParserMessage(stateName.annotation(), SemanticError.STATEREF_UNDEFINED, stateName.value()));
			return messages;
		}
	}
	
	
	/*
	 * INSTANCE PASSTHRUS
	 */
	
	public Optional<StateVariant> getVariant(Set<Experiment.Experience> coordinates) {
		// Unlike the varargs overload, this one does not check that a proper experience belongs to
		// the experiment.
		return variantSpace.get(coordinates);
	}
	
	/*
	 * NAMED
	 */
	
	@Override
	public String getName() {
		return stateName.value();
	}
	
	@Override
	public YamlNode<?> getNameAnnotation() {
		return stateName.annotation();
	}	
	
	@Override
	public String toString() {
		// Calls getName on the state, so the state must have been resolved by postConstructor.
		return "Experiment: " + getExperiment().getName() + ", State: " + state.getName();
	}
}
