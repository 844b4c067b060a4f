package com.zallerix.share.error;

/**
 * An error that is reported to the user: an id, a severity and a pattern whose %s slots are
 * filled in the order of the arguments.
 */
public class UserError {

	/**
	 * Severities, in rising order.
	 */
	public enum Severity {
		INFO,
		WARNING,
		ERROR,
		FATAL;

		public boolean greaterOrEqual(Severity other) {
			return compareTo(other) >= 0;
		}
	}

	public final int id;
	public final Severity severity;
	public final String pattern;

	protected UserError(int id, Severity severity, String pattern) {
		this.id = id;
		this.severity = severity;
		this.pattern = pattern;
	}

	/**
	 * The pattern with its %s slots filled by the arguments, in order.
	 */
	public String format(Object... args) {
		return pattern.formatted(args);
	}
}
