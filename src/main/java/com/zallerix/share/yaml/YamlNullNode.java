package com.zallerix.share.yaml;

import org.yaml.snakeyaml.error.Mark;

/**
 * Convenience: child of YAML kinds that has no value and/or isn't supplied.
 */
public record YamlNullNode() implements YamlNode<Object> {

	/**
	 * All three accessors throw, so callers must check for this type before reading. SnakeParser
	 * never creates it.
	 */
	@Override
	public Object value() {
		throw new UnsupportedOperationException("Method unavailable on " + getClass().getSimpleName());
	}

	@Override
	public Mark startMark() {
		throw new UnsupportedOperationException("Method unavailable on " + getClass().getSimpleName());
	}

	@Override
	public Mark endMark() {
		throw new UnsupportedOperationException("Method unavailable on " + getClass().getSimpleName());
	}
}
