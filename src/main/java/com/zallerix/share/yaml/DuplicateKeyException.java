package com.zallerix.share.yaml;

/**
 * Thrown when a duplicate key is encountered.
 */
public class DuplicateKeyException extends RuntimeException {

	public final String key;
	/**
	 * Holds only the duplicate key's start mark; calling value() or endMark() on it throws.
	 */
	public final YamlNode<?> annotation;

	public DuplicateKeyException(YamlNode<?> annotation, String key) {
		super("Duplicate key '%s'".formatted(key));
		this.key = key;
		this.annotation = annotation;
	}
}
