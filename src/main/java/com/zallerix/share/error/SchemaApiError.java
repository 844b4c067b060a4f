package com.zallerix.share.error;

/**
 * Errors raised by misuse of the schema API, as opposed to the errors found in parser.error.*,
 * which describe problems in the schema definition.
 * <p>
 * The Ids in this file are in the 200s.
 */
public class SchemaApiError extends UserError {

    /**
     * Ids of this class are expected in the 200s; the pattern's %s slots are filled in order of
     * the arguments.
     */
    protected SchemaApiError(int id, Severity severity, String pattern) {
        super(id, severity, pattern);

    }

    /**
     * Arguments: the proper experience, then the experiment, in that order.
     */
    public static final SchemaApiError PROPER_EXPERIENCE_NOT_IN_EXPERIMENT = new SchemaApiError(201, Severity.FATAL, "Proper experience [%s] is not in experiment [%s]");

    public static final SchemaApiError CONCURRENT_WITH_SELF_EXCEPTION = new SchemaApiError(202,Severity.FATAL,"Experiment [%s] cannot be concurrent with itself");

}
