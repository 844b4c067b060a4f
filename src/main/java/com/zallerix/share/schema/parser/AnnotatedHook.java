package com.zallerix.share.schema.parser;

import com.zallerix.share.schema.impl.Annotated;
import com.zallerix.share.yaml.YamlNode;

import java.util.Optional;

/**
 * A hook as defined in the schema: its class name, optional 'name:' and optional init, annotated
 * with their locations in the schema's source.
 */
public class AnnotatedHook {

	final Annotated<String> className;
	final Optional<Annotated<String>> name;
	final Optional<YamlNode<?>> init;

	public AnnotatedHook(Annotated<String> className, Optional<Annotated<String>> name, Optional<YamlNode<?>> init) {
		this.className = className;
		this.name = name;
		this.init = init;
	}

	/**
	 * The 'name:' property, if present.
	 */
	public Optional<String> getName() {
		return name.map(Annotated::value);
	}

	public String getClassName() {
		return className.value();
	}

	/**
	 * The 'init:' node, kept as it is in the schema.
	 */
	public Optional<YamlNode<?>> getInit() {
		return init;
	}
}
