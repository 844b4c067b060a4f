package com.zallerix.share.schema;

import java.util.List;
import java.util.Optional;

/**
 * A schema: its states, experiments, hooks and event flusher.
 */
public interface Schema {
    /**
     * Returns this schema's name.
     */
    String getName();

    /**
     * Returns the optional description of this schema (free text).
     */
    Optional<String> getDescription();

    /**
     * Returns a list of all hook definitions registered by this schema.
     */
    List<SchemaHook> getHooks();

    /**
     * Returns the optional event flusher defined by this schema.
     */
    Optional<EventFlusher> getFlusher();

    /**
     * Returns the complete list of state definitions for this schema.
     */
    List<State> getStates();

    /**
     * Looks up this schema for the state with the given name.
     */
    Optional<State> getState(String name);

    /**
     * Returns the complete list of experiments in this schema.
     */
    List<Experiment> getExperiments();

    /**
     * Looks up this schema for the experiment with the given name.
     */
    Optional<Experiment> getExperiment(String name);
}
