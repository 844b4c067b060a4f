package com.zallerix.share.yaml;

import java.util.Objects;

import org.yaml.snakeyaml.error.Mark;

/**
 * Any simple object, e.g. number, string, or bool.
 * <p>
 * The {@code <T>} generic is not very useful in the
 * existing implemenatation. because we don't currently
 * define subtypes for numeric, string, and bool.
 */
public record YamlScalar<T> (
	T value,
	Mark startMark,
	Mark endMark)
implements YamlNode<T> {

	/**
	 * Return true if both nodes are {@link YamlScalar}
	 * and have equal values. Ignores marks.
	 * <p>
	 * Will work for primitive types as well.
	 */
	@Override
	public boolean equals(Object other) {
		// Objects.equals lets two null scalars compare equal; Integer 1 and Double 1.0 are not
		// equal because their boxed types differ.
		if (other instanceof YamlScalar<?> scalar)
			return Objects.equals(scalar.value, value);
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
