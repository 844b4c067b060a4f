package com.zallerix.share.schema;

import com.zallerix.share.yaml.YamlNode;

import java.util.Optional;

/**
 * Common contract of schema, state and experiment hooks: a name, a class name and an optional
 * init.
 */
public interface Hook {
    /**
     * Returns the instantiable's name, either the one in the 'name:' property (if present), or the stripped
     * simple class name.
     */
    String getName();

    /**
     * Returns the instantiable's fully qualified class name.
     */
    String getClassName();

    /**
     * Returns the optional JavaBeans binding, sourced from a Yaml object.
     */
    Optional<YamlNode<?>> getInit();

}
