/*
 * Base for schema elements built from a class name, giving them a default name taken from that
 * class name.
 */
package com.zallerix.share.schema.impl;

import com.zallerix.share.yaml.YamlNode;

import java.util.Optional;

public abstract class AbstractInstantiableImpl {
	
	public abstract String getClassName();
	
	// Defaults to the simple class name.
	public String getName() {
		// Splits on literal dots: "x.y.Flusher" gives three tokens and the last, "Flusher", is
		// returned; a name without dots comes back unchanged.
		String [] tokens = getClassName().split("\\.");
		return tokens[tokens.length - 1];
	}

	public abstract Optional<YamlNode<?>> getInit();
}
