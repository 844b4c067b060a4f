/*
 * A scalar with source marks; clazz names its tag's type while value stays text.
 */
package com.zallerix.share.util.snake;

import org.yaml.snakeyaml.error.Mark;

public record APTScalarNode<T>(T value, Mark startMark, Mark endMark, Class<? extends T> clazz) implements APTNode<T> 
{

}
