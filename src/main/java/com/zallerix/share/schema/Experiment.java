package com.zallerix.share.schema;

import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;

/**
 * An experiment of the schema: its experiences, the states it instruments, its parameters, time
 * to live and hooks.
 */
public interface Experiment {
    /**
     * Returns this experiment's unique name.
     */
    String getName();

    /**
     * Returns the schema this experiment belongs to.
     */
    Schema getSchema();

    /**
     * Returns the experiences of this experiment.
     */
    List<Experience> getExperiences();

    /**
     * Looks up this experiment for the experience with the given name.
     */
    Optional<Experience> getExperience(String name);

    /**
     * Returns this experiment's definitions on the states it instruments.
     */
    List<OnState> getOnStates();

    /**
     * Returns this experiment's definition on the given state, if it instruments it.
     */
    Optional<OnState> getOnState(State state);

    /**
     * Returns the parameters of this experiment.
     */
    Map<String, String> getParameters();

    /**
     * Returns the durability of targeting and qualification in this experiment.
     */
    TimeToLive getTimeToLive();

    /**
     * Returns the list of all experiment hooks defined on this experiment.
     */
    List<ExperimentHook> getHooks();

    /**
     * One experience of an experiment.
     */
    interface Experience {
        String getName();

        Experiment getExperiment();

        /**
         * Returns true iff this is a control experience.
         */
        boolean isControl();

        /**
         * Returns true iff this experience is defined on the given state.
         */
        boolean isDefinedOn(State state);

        /**
         * Returns this experience's parameters merged over its experiment's.
         */
        Map<String, String> getParameters();
    }

    /**
     * An experiment's definition on one state.
     */
    interface OnState {
        State getState();

        Experiment getExperiment();

        /**
         * Returns the variants defined on this state.
         */
        Set<StateVariant> getVariants();

        /**
         * Returns the variant with the given proper experience and concurrent experiences, if any.
         */
        Optional<StateVariant> getVariant(Experience proper, Experience... concurrent);

        /**
         * Returns the experiences defined on this state.
         */
        Set<Experience> getDefinedExperiences();
    }
}
