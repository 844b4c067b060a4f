package com.zallerix.share.schema;

import java.util.List;
import java.util.Map;

/**
 * A variant of a state in an experiment.
 * Use it to {@link #getParameters() read parameters} and {@link #getConcurrentExperiences() concurrent experiences}.
 */
public interface StateVariant {
    /**
     * Returns the experiment-on-state definition to which this variant belongs.
     */
    Experiment.OnState getOnState();

    /**
     * Convenience method for {@code getOnState().getState()}.
     */
    State getState();

    /**
     * Convenience method for {@code getOnState().getExperiment()}.
     */
    Experiment getExperiment();

    /**
     * Returns this variant's proper experience.
     */
    Experiment.Experience getExperience();

    /**
     * Returns the concurrent experiences in this variant.
     */
    List<Experiment.Experience> getConcurrentExperiences();

    /**
     * Returns true iff this variant is proper.
     */
    boolean isProper();

    /**
     * @return A map of all the parameters in this variant.
     */
    Map<String, String> getParameters();
}
