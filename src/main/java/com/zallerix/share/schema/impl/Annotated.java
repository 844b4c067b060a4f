/*
 * A record that pairs a parsed schema value with the YAML node it came from, so a later error can
 * point at its source.
 */
package com.zallerix.share.schema.impl;

import com.zallerix.share.yaml.YamlNode;
import com.zallerix.share.yaml.YamlNullNode;

import java.util.function.Function;

/**
 * Annotate the leaf inside a schema.
 * @param <T> Leaf type.
 */
public record Annotated<T>(T value, YamlNode<?> annotation) {

	public static <V> Annotated<V> none(V value) {
		// For values with no source position; the YamlNullNode stands in for the location.
		return new Annotated<>(value, new YamlNullNode());
	}
	
	/**
	 * Converts the value and keeps the annotation, so the source position survives the conversion.
	 */
	public <V> Annotated<V> map(Function<T,V> mapper) {
		return new Annotated<V>(mapper.apply(value), this.annotation);
	}
	
	@Override
	public boolean equals(Object other) {
		return other instanceof Annotated<?> otherA && 
		  this.value.equals(otherA.value) && 
		  this.annotation.equals(otherA.annotation);
	}
	
	/**
	 * Same as map with a fixed value: a new value keeps the old annotation.
	 */
	public Annotated<T> copy(T value) {
		return new Annotated<>(value, annotation);
	}
	
}
