package com.zallerix.share.util.snake;

import org.yaml.snakeyaml.error.Mark;

/**
 * A sealed interface for the nodes of a parsed YAML tree, adding accessors.
 * <p>
 * The inheritance hierarchy of this interface:
 * 
 * <pre>
 * <code>
 * APTNode
 *     APTNullNode
 *     APTSomeNode
 *     APTMappingNode map = value(): Map&lt;String, APTNode&lt;?&gt;&gt;, startMark(), endMark()
 *     APTListNode seq = value(): List&lt;APTNode&lt;?&gt;&gt;, startMark(), endMark()
 *     APTScalarNode&lt;T&gt; scal = value(): T, startMark(), endMark(), clazz()
 *         - clazz() is one of: String, Integer, Float, Boolean, Void (for nulls)
 * </code>
 * </pre>
 * 
 * Trees are obtained with the {@link SnakeAPT#from(String)} factory method.
 */
public sealed interface APTNode<T> permits APTMappingNode, APTListNode, APTScalarNode, APTSomeNode, APTNullNode
{

	/**
	 * Typed value of this AST node, except
	 * <ul>
	 * <li>{@link APTMappingNode}, typed as Map&lt;String, APTNode>
	 * <li>{@link APTListNode}, a sequence node containing types as APTNode
	 * <li>{@link APTNullNode} and {@link APTSomeNode}, throw
	 * {@link UnsupportedOperationException}
	 * </ul>
	 * 
	 */
	public T value();

	/**
	 * Start and end marks give source positions for error reporting; null and some nodes throw
	 * instead.
	 */
	public Mark startMark();
	/**
	 * Only APTSomeNode and APTNullNode throw here; every other node carries both marks.
	 */
	public Mark endMark();

}
