package com.zallerix.share.schema;

/**
 * Hook attached to a {@link Schema}.
 */
public interface SchemaHook extends Hook {
    /**
     * Returns the schema this hook is attached to.
     */
    Schema getSchema();
}
