/*
 * A hook declared on a state. It reaches that state through a lazy holder that is filled once the
 * state exists, so the hook can be built first.
 */
package com.zallerix.share.schema.impl;

import com.zallerix.share.schema.State;
import com.zallerix.share.schema.StateHook;
import com.zallerix.share.schema.parser.AnnotatedHook;
import com.zallerix.share.util.ImmutableLazy;

public class StateHookImpl extends AbstractHookImpl implements StateHook {
	private final ImmutableLazy<State> state;
	
	public StateHookImpl(AnnotatedHook annotatedHook, ImmutableLazy<State> state) {
		super(annotatedHook);
		this.state = state;
	}
	
	@Override
	public State getState() {
		// Depends on the state having been set into the holder.
		return state.get();
	}
}
