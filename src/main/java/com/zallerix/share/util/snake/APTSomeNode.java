package com.zallerix.share.util.snake;

import org.yaml.snakeyaml.error.Mark;

/**
 * A node that only carries a start mark; its value and end mark are
 * unavailable.
 */
public record APTSomeNode(Mark startMark) implements APTNode<Object> 
{

	/**
	 * Only the start mark is meaningful, as used for duplicate-key locations.
	 */
	@Override
	public Object value()
	{
		throw new UnsupportedOperationException("Method unavailable on " + getClass().getSimpleName());
	}

	@Override
	public Mark endMark()
	{
		throw new UnsupportedOperationException("Method unavailable on " + getClass().getSimpleName());
	}

}
