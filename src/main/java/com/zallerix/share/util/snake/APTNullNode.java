package com.zallerix.share.util.snake;

import org.yaml.snakeyaml.error.Mark;

/**
 * An AST node standing for "null"; none of its accessors are available.
 */
public record APTNullNode() implements APTNode<Object> 
{

	@Override
	public Object value()
	{
		// Null nodes carry no value or position, so callers must check the type before using any
		// accessor.
		throw new UnsupportedOperationException("Method unavailable on " + getClass().getSimpleName());
	}

	@Override
	public Mark startMark()
	{
		throw new UnsupportedOperationException("Method unavailable on " + getClass().getSimpleName());
	}

	@Override
	public Mark endMark()
	{
		throw new UnsupportedOperationException("Method unavailable on " + getClass().getSimpleName());
	}

}
