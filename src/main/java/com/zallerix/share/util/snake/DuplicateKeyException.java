/*
 * Unchecked error for a mapping that repeats a key, keeping that key and its position.
 */
package com.zallerix.share.util.snake;

public class DuplicateKeyException extends RuntimeException
{

	public final String key;
	/**
	 * SnakeAPT passes an APTSomeNode, so only startMark() can be read from it.
	 */
	public final APTNode<?> annotation;

	public DuplicateKeyException(APTNode<?> annotation, String key)
	{
		super("Duplicate key '%s'".formatted(key));
		this.key = key;
		this.annotation = annotation;
	}

}
