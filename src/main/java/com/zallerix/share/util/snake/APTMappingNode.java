/*
 * Holds a YAML mapping keyed by each scalar key's text, plus its source marks.
 */
package com.zallerix.share.util.snake;

import java.util.Map;

import org.yaml.snakeyaml.error.Mark;

public record APTMappingNode(Map<String, APTNode<?>> value, Mark startMark, Mark endMark) implements APTNode<Map<String, APTNode<?>>> 
{

}
