package com.zallerix.share.schema;

import com.zallerix.share.yaml.YamlNode;

import java.util.Optional;

/**
 * An event flusher defined in the schema by its class name and optional initializer.
 */
public interface EventFlusher {
    /**
     * Returns the flusher's name, either the one in the 'name:' property (if present), or the stripped
     * simple class name.
     */
    String getName();

    /**
     * Returns the flusher's fully qualified class name.
     */
    String getClassName();

    /**
     * Returns the optional JavaBeans binding, sourced from a Yaml object.
     */
    Optional<YamlNode<?>> getInit();

    /**
     * Returns the schema to which this flusher is attached.
     */
    Optional<Schema> getSchema();
}
