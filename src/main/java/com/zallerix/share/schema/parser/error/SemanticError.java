package com.zallerix.share.schema.parser.error;

import com.zallerix.share.error.UserError;

/**
 * Errors in the meaning of a schema definition: references that do not resolve and variants that
 * cannot stand. The Ids in this file are in the 100s.
 */
public class SemanticError extends UserError {

	protected SemanticError(int id, Severity severity, String pattern) {
		super(id, severity, pattern);
	}

	/**
	 * Arguments: the state name.
	 */
	public static final SemanticError STATEREF_UNDEFINED = new SemanticError(101, Severity.ERROR, "State [%s] is not defined");

	/**
	 * Arguments: the experience name.
	 */
	public static final SemanticError EXPERIENCEREF_ISCONTROL = new SemanticError(102, Severity.ERROR, "Experience [%s] is a control experience and cannot have a variant");

	/**
	 * Arguments: the concurrent experience as "experiment.experience", then the state name.
	 */
	public static final SemanticError CONJOINT_VARIANT_CONJOINT_PHANTOM = new SemanticError(103, Severity.ERROR, "Concurrent experience [%s] is not defined on state [%s]");

	/**
	 * Arguments: the variant's experiences as "experiment.experience", joined by commas.
	 */
	public static final SemanticError VARIANT_DUPE = new SemanticError(104, Severity.ERROR, "Variant [%s] is defined more than once");

	/**
	 * Arguments: the experience name, then the experiment name.
	 */
	public static final SemanticError EXPERIENCEREF_UNDEFINED = new SemanticError(105, Severity.ERROR, "Experience [%s] is not defined in experiment [%s]");

	/**
	 * Arguments: the reference as written, "experiment.experience".
	 */
	public static final SemanticError CONCURRENT_EXPERIENCEREF_UNDEFINED = new SemanticError(106, Severity.ERROR, "Concurrent experience [%s] does not name an experience of an experiment");
}
