package com.zallerix.share.yaml;

import java.util.ArrayList;
import java.util.HashMap;

import org.yaml.snakeyaml.LoaderOptions;
import org.yaml.snakeyaml.constructor.SafeConstructor;
import org.yaml.snakeyaml.error.Mark;
import org.yaml.snakeyaml.nodes.MappingNode;
import org.yaml.snakeyaml.nodes.Node;
import org.yaml.snakeyaml.nodes.NodeTuple;
import org.yaml.snakeyaml.nodes.ScalarNode;
import org.yaml.snakeyaml.nodes.SequenceNode;

/**
 * Transform of SnakeYAML's Node output into {@link YamlNode}s.
 */
public class SnakeParser {

	private static final String URI_STRING = "tag:yaml.org,2002:str";
	private static final String URI_INT = "tag:yaml.org,2002:int";
	private static final String URI_FLOAT = "tag:yaml.org,2002:float";
	private static final String URI_BOOL = "tag:yaml.org,2002:bool";
	private static final String URI_NULL = "tag:yaml.org,2002:null";

	private static final SafeConstructor CONSTRUCTOR = new SafeConstructor(new LoaderOptions());

	/**
	 * Any node kind other than map, scalar or list throws; a null node throws NullPointerException
	 * at getClass().
	 */
	static YamlNode<?> parse(Node node) {
		if (node instanceof MappingNode mappingNode)
			return parseMap(mappingNode);
		else
		if (node instanceof ScalarNode scalarNode)
			return parseScalar(scalarNode);
		else
		if (node instanceof SequenceNode seqNode)
			return parseList(seqNode);
		else
			throw new RuntimeException("Node was " + node.getClass().getSimpleName());
	}

	private static YamlMap parseMap(MappingNode node) {

		Mark startMark = node.getStartMark();
		Mark endMark = node.getEndMark();
		var map = new HashMap<String, YamlNode<?>>();
		// A key that is not a scalar fails with ClassCastException at the cast below.
		for (NodeTuple tuple : node.getValue()) {
			// Notice we are limiting the key type to string.
			var key = ((ScalarNode)tuple.getKeyNode()).getValue();
			// Checked before the value is parsed, so the error points at the second occurrence of
			// the key.
			if (map.containsKey(key))
				throw new DuplicateKeyException(new YamlSomeNode(tuple.getKeyNode().getStartMark()), key);
			map.put(key, parse(tuple.getValueNode()));
		}
		return new YamlMap(map, startMark, endMark);
	}

	private static YamlList parseList(SequenceNode node) {
		var startMark = node.getStartMark();
		var endMark = node.getEndMark();
		var list = new ArrayList<YamlNode<?>>(node.getValue().size());
		for (var elem : node.getValue()) {
			list.add(parse(elem));
		}
		return new YamlList(list, startMark, endMark);
	}

	private static YamlScalar<?> parseScalar(ScalarNode node) {
		var tag = node.getTag().getValue();

		// Switches on the full tag URI that SnakeYAML resolved; explicit custom tags reach the
		// default branch.
		Object value = switch (tag) {
			case URI_STRING -> node.getValue();
			// SnakeYAML's own constructs read every form its resolver tags: an int in hex, octal or
			// with underscores, and beyond int range as Long or BigInteger; a bool as yes/no, on/off
			// or true/false; a float with underscores, .inf or .nan.
			case URI_INT -> CONSTRUCTOR.new ConstructYamlInt().construct(node);
			case URI_BOOL -> CONSTRUCTOR.new ConstructYamlBool().construct(node);
			case URI_FLOAT -> CONSTRUCTOR.new ConstructYamlFloat().construct(node);
			// A YAML null becomes a YamlScalar holding null, not a YamlNullNode.
			case URI_NULL -> null;
			// Some non-defined type; e.g. timestamps.
			default -> throw new RuntimeException("tag was " + tag);
		};

		return new YamlScalar<>(value, node.getStartMark(), node.getEndMark());
	}
}
