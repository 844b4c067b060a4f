package com.zallerix.share.yaml;

import java.util.Map;
import java.util.Objects;

import org.yaml.snakeyaml.error.Mark;

/**
 * map, key-value
 */
public record YamlMap(
	Map<String, YamlNode<?>> value,
	Mark startMark,
	Mark endMark)
implements YamlNode<Map<String, YamlNode<?>>> {

	/**
	 * Return true if both nodes are {@link YamlMap}
	 * and have equal values. Ignores marks.
	 */
	@Override
	public boolean equals(Object other) {
		if (other instanceof YamlMap map) {
			// Map.equals compares entries, so key order doesn't matter; nested values ignore their
			// marks.
			return map.value.equals(this.value);
		}
		else
			return false;
	}

	/**
	 * Hashes the value alone, as equals compares it alone.
	 */
	@Override
	public int hashCode() {
		return Objects.hashCode(value);
	}
}
