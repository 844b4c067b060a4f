package com.zallerix.share.util.snake;

import com.zallerix.share.util.tuples.Tuple2;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.HashMap;

import org.yaml.snakeyaml.Yaml;
import org.yaml.snakeyaml.error.Mark;
import org.yaml.snakeyaml.nodes.MappingNode;
import org.yaml.snakeyaml.nodes.Node;
import org.yaml.snakeyaml.nodes.NodeTuple;
import org.yaml.snakeyaml.nodes.ScalarNode;
import org.yaml.snakeyaml.nodes.SequenceNode;

public class SnakeAPT
{

	private static final String URI_STRING = "tag:yaml.org,2002:str";
	private static final String URI_INT = "tag:yaml.org,2002:int";
	private static final String URI_FLOAT = "tag:yaml.org,2002:float";
	private static final String URI_BOOL = "tag:yaml.org,2002:bool";
	private static final String URI_NULL = "tag:yaml.org,2002:null";

	/**
	 * Parse YAML source into a tree of {@link APTNode}s. Mapping keys are
	 * strings; scalars keep their text together with the class of their tag
	 * (str, int, float, bool or null).
	 * <p>
	 * Children are reached via {@link APTMappingNode#value()}.get(String) and
	 * {@link APTListNode#value()}, which yields a List&lt;APTNode&gt;.
	 */
	public static APTNode<?> from(String string)
	{
		// Only the first document is composed; an empty input yields null from compose, a null
		// node here.
		Node node = new Yaml().compose(new StringReader(string));
		return node == null ? new APTNullNode() : parse(node);
	}

	/**
	 * Convert a SnakeYaml Node to an {@link APTNode}; nulls become
	 * {@link APTScalarNode}s of class Void.
	 */
	private static APTNode<?> parse(Node node)
	{
		if (node instanceof MappingNode mappingNode)
		{
			return parseMap(mappingNode);
		}
		if (node instanceof ScalarNode scalarNode)
		{
			return parseScalar(scalarNode);
		}
		if (node instanceof SequenceNode seqNode)
		{
			return parseList(seqNode);
		}
		// Anchors and aliases resolve to the node types above; any other node kind is rejected.
		throw new RuntimeException("Node was " + node.getClass().getSimpleName());
	}

	private static APTMappingNode parseMap(MappingNode node)
	{
		var startMark = node.getStartMark();
		var endMark = node.getEndMark();
		var map = new HashMap<String, APTNode<?>>();
		for (NodeTuple tuple : node.getValue())
		{
			// Keys are expected to be scalars
			String key = ((ScalarNode) tuple.getKeyNode()).getValue();
			// Duplicates fail on the second occurrence instead of silently overwriting the earlier
			// value.
			if (map.containsKey(key))
			{
				// Position comes from the repeated key node, not the enclosing mapping.
				throw new DuplicateKeyException(new APTSomeNode(tuple.getKeyNode().getStartMark()), key);
			}
			// Mapping, list or scalar
			map.put(key, parse(tuple.getValueNode()));
		}
		return new APTMappingNode(map, startMark, endMark);
	}

	private static APTListNode parseList(SequenceNode node)
	{
		Mark startMark = node.getStartMark();
		Mark endMark = node.getEndMark();
		// Presized to the element count, which is known up front.
		var list = new ArrayList<APTNode<?>>(node.getValue().size());
		for (Node elem : node.getValue())
		{
			// APTListNode can contain mapping, list or scalar
			list.add(parse(elem));
		}
		return new APTListNode(list, startMark, endMark);
	}

	private static APTScalarNode<?> parseScalar(ScalarNode node)
	{
		// Conversion of the text to the tagged type is left to callers; only the class is chosen
		// here.
		Tuple2<Object, Class<?>> valueAndClass = switch (node.getTag().getValue())
		{
			case URI_STRING -> new Tuple2<>(node.getValue(), String.class);
			case URI_INT -> new Tuple2<>(node.getValue(), Integer.class);
			case URI_BOOL -> new Tuple2<>(node.getValue(), Boolean.class);
			case URI_FLOAT -> new Tuple2<>(node.getValue(), Float.class);
			// Null scalars keep their source text, such as "~" or empty, with class Void.
			case URI_NULL -> new Tuple2<>(node.getValue(), Void.class);
			// Custom or explicit tags such as binary or timestamp fail parsing.
			default -> throw new RuntimeException("tag was " + node.getTag().getValue());
		};
		return new APTScalarNode<>(valueAndClass._1(), node.getStartMark(), node.getEndMark(), valueAndClass._2());
	}

}
