package com.zallerix.share.schema;

/**
 * Hook attached to an {@link Experiment}.
 */
public interface ExperimentHook extends Hook {
    /**
     * @return this hook's associated experiment.
     */
    Experiment getExperiment();
}
