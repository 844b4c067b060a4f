/*
 * Describes the schema's event flusher, taking its name, class name and init from the parsed
 * AnnotatedFlusher. The owning schema is reached through a lazy holder that is filled once the
 * schema exists, so the flusher can be built before its schema.
 */
package com.zallerix.share.schema.impl;

import com.zallerix.share.schema.EventFlusher;
import com.zallerix.share.schema.Schema;
import com.zallerix.share.schema.parser.AnnotatedFlusher;
import com.zallerix.share.util.ImmutableLazy;
import com.zallerix.share.yaml.YamlNode;

import java.util.Optional;

public class EventFlusherImpl extends AbstractInstantiableImpl implements EventFlusher {

	/**
	 * Shared holder, filled once the schema is built; until then this flusher cannot reach its
	 * schema.
	 */
	private final ImmutableLazy<Schema> lazySchema;
	public final AnnotatedFlusher annotatedFlusher;
	
	public EventFlusherImpl(ImmutableLazy<Schema> lazySchema, AnnotatedFlusher annotatedFlusher) {
		super();
		this.lazySchema = lazySchema;
		this.annotatedFlusher = annotatedFlusher;
	}
	
	@Override
	public Optional<Schema> getSchema() {
		// Uses getOpt, so callers get an Optional and not a direct value.
		return lazySchema.getOpt();
	}

	@Override
	public String getName() {
		// A 'name:' property wins; otherwise the last dot-separated part of the class name is
		// used.
		return annotatedFlusher.getName().orElse(super.getName());
	}

	@Override
	public String getClassName() {
		return annotatedFlusher.getClassName();
	}

	@Override
	public Optional<YamlNode<?>> getInit() {
		return annotatedFlusher.getInit();
	}
}
