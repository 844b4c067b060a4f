package com.zallerix.share.yaml;

import java.io.StringReader;

import org.yaml.snakeyaml.Yaml;
import org.yaml.snakeyaml.error.Mark;

/**
 * Type-hierarchy for YAML value nodes.
 * <p>
 * The hierachy does not 'bottom-out' on types that represent primitives.
 */
public sealed interface YamlNode<T> permits YamlMap, YamlList, YamlScalar, YamlSomeNode, YamlNullNode {

	/**
	 * The deserialized value of this node. This is where your traversal
	 * algorithm will bottom-out.
	 *
	 * @return deserialized value, null for a YAML null.
	 */
	T value();

	/**
	 * Return the mark (coordinates and context) where the parser
	 * encountered the node.
	 *
	 * @return mark, never null.
	 */
	Mark startMark();

	/**
	 * Return the mark where the parser is considered to have
	 * finisehd processing the node.
	 *
	 * @return mark, never null.
	 */
	Mark endMark();

	/**
	 * Factory.  Parse a YAML document string into the
	 * {@linkplain YamlNode} of the matching kind.
	 */
	static YamlNode<?> from(String string) {
		// compose builds a node graph with resolved tags but constructs no Java values;
		// SnakeParser turns those tags into values. An empty or comment-only document composes to
		// no node at all.
		var node = new Yaml().compose(new StringReader(string));
		return node == null ? new YamlNullNode() : SnakeParser.parse(node);
	}
}
