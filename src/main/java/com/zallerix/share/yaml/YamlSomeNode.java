package com.zallerix.share.yaml;

import org.yaml.snakeyaml.error.Mark;

/**
 * Transient child of YAML nodes, not available (yet?) for access.
 */
public record YamlSomeNode(Mark startMark) implements YamlNode<Object> {

	/**
	 * Only startMark is usable. SnakeParser uses this type to carry a duplicate key's position.
	 */
	@Override
	public Object value() {
		throw new UnsupportedOperationException("Method unavailable on " + getClass().getSimpleName());
	}

	@Override
	public Mark endMark() {
		throw new UnsupportedOperationException("Method unavailable on " + getClass().getSimpleName());
	}
}
