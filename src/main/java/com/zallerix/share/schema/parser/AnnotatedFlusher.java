package com.zallerix.share.schema.parser;

/**
 * An event flusher as defined in the schema; it is defined with the same keys as a hook.
 */
public class AnnotatedFlusher extends AnnotatedHook {

	public AnnotatedFlusher(AnnotatedHook definition) {
		super(definition.className, definition.name, definition.init);
	}
}
