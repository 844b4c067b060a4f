package com.zallerix.share.util;

import java.util.Optional;

/**
 * A value that starts out empty and is set once, e.g. a backpointer injected after construction.
 */
public class ImmutableLazy<T> {

	private T value;
	private boolean isSet = false;

	/**
	 * @throws IllegalStateException if the value is already set.
	 */
	public void set(T value) {
		if (isSet)
			throw new IllegalStateException("Value is already set");
		this.value = value;
		this.isSet = true;
	}

	/**
	 * @throws IllegalStateException if the value is not set yet.
	 */
	public T get() {
		if (!isSet)
			throw new IllegalStateException("Value is not set yet");
		return value;
	}

	/**
	 * The value, or empty while it is not set.
	 */
	public Optional<T> getOpt() {
		return isSet ? Optional.ofNullable(value) : Optional.empty();
	}
}
