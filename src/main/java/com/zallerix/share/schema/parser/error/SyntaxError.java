package com.zallerix.share.schema.parser.error;

import com.zallerix.share.error.UserError;

/**
 * Errors in the form of a schema definition, which stop the schema model from being built. The
 * Ids in this file are in the 300s.
 */
public class SyntaxError extends UserError {

	protected SyntaxError(int id, Severity severity, String pattern) {
		super(id, severity, pattern);
	}

	/**
	 * Arguments: the YAML reader's message.
	 */
	public static final SyntaxError NOT_YAML = new SyntaxError(301, Severity.ERROR, "Not a YAML document: %s");

	/**
	 * Arguments: the key.
	 */
	public static final SyntaxError DUPLICATE_KEY = new SyntaxError(302, Severity.ERROR, "Duplicate key [%s]");

	/**
	 * Arguments: the key.
	 */
	public static final SyntaxError KEY_MISSING = new SyntaxError(303, Severity.ERROR, "Missing key [%s]");

	/**
	 * Arguments: the key, then the kind of value expected.
	 */
	public static final SyntaxError WRONG_KIND = new SyntaxError(304, Severity.ERROR, "Value of [%s] is not a %s");

	/**
	 * Arguments: the scope name.
	 */
	public static final SyntaxError SCOPE_UNKNOWN = new SyntaxError(305, Severity.ERROR, "Unknown time to live scope [%s]");
}
