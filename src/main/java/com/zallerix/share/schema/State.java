package com.zallerix.share.schema;

import java.util.List;
import java.util.Map;

/**
 * A state of the schema; its hooks and instrumenting experiments are exposed as lists.
 */
public interface State {
    Schema getSchema();

    /**
     * Returns this state's unique name.
     */
    String getName();

    /**
     * Returns the parameters of this state.
     */
    Map<String, String> getParameters();

    /**
     * Returns the list of all state hooks defined on this state.
     */
    List<StateHook> getHooks();

    /**
     * Returns all the experiments that instrument this state, if any.
     */
    List<Experiment> getInstrumentedExperiments();

    /**
     * Returns {@code true} iff this state is instrumented by the specified experiment.
     */
    boolean isInstrumentedBy(Experiment experiment);

}
