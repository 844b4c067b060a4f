/*
 * Holds a YAML sequence's converted child nodes, in source order, with its marks.
 */
package com.zallerix.share.util.snake;

import java.util.List;

import org.yaml.snakeyaml.error.Mark;

public record APTListNode(List<APTNode<?>> value, Mark startMark, Mark endMark) implements APTNode<List<APTNode<?>>> 
{

}
