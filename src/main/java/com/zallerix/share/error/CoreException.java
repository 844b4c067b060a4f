package com.zallerix.share.error;

/**
 * Unchecked exception of the schema API.
 */
public class CoreException extends RuntimeException {

	private static final long serialVersionUID = 1L;

	public CoreException(String message) {
		super(message);
	}

	/**
	 * Raised on a {@link UserError}; the message is the error's pattern filled with the arguments.
	 */
	public static class User extends CoreException {

		private static final long serialVersionUID = 1L;

		public final transient UserError error;

		public User(UserError error, Object... args) {
			super(error.format(args));
			this.error = error;
		}
	}
}
