/*
 * A hook declared on an experiment. Its experiment is reached through a lazy holder that is filled
 * only after the experiment is built, so the hook and the experiment can reference each other.
 */
package com.zallerix.share.schema.impl;

import com.zallerix.share.schema.Experiment;
import com.zallerix.share.schema.ExperimentHook;
import com.zallerix.share.schema.parser.AnnotatedHook;
import com.zallerix.share.util.ImmutableLazy;

public class ExperimentHookImpl extends AbstractHookImpl implements ExperimentHook {
	// HEADS UP: Declared but not defined. Backpointer will be injected post Experiment construction.
	private final ImmutableLazy<? extends Experiment> lazyExperiment;
	
	public ExperimentHookImpl(AnnotatedHook annotatedHook, ImmutableLazy<? extends Experiment> lazyExperiment) {
		super(annotatedHook);
		this.lazyExperiment = lazyExperiment;
	}

	@Override
	public Experiment getExperiment() {
		// Valid only after the experiment backpointer has been injected into the holder.
		return lazyExperiment.get();
	}
}
