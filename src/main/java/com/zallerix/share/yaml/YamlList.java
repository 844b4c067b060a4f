package com.zallerix.share.yaml;

import java.util.List;
import java.util.Objects;

import org.yaml.snakeyaml.error.Mark;

/**
 * list
 */
public record YamlList(
	List<YamlNode<?>> value,
	Mark startMark,
	Mark endMark)
implements YamlNode<List<YamlNode<?>>> {

	/**
	 * Return true if both nodes are {@link YamlList}
	 * and have equal values. Ignores marks.
	 */
	@Override
	public boolean equals(Object other) {
		if (other instanceof YamlList list) {
			// Element order matters; nested nodes also compare by value only, because their equals
			// ignore marks.
			return list.value.equals(this.value);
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
