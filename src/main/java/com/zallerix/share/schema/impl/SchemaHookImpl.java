/*
 * A hook declared at schema level. It reaches its schema through a lazy holder that is filled
 * after the schema is built, so hooks can be built before their schema.
 */
package com.zallerix.share.schema.impl;

import com.zallerix.share.schema.Schema;
import com.zallerix.share.schema.SchemaHook;
import com.zallerix.share.schema.parser.AnnotatedHook;
import com.zallerix.share.util.ImmutableLazy;

public class SchemaHookImpl extends AbstractHookImpl implements SchemaHook {
	private final ImmutableLazy<Schema> lazySchema;
	
	public SchemaHookImpl(AnnotatedHook annotatedHook, ImmutableLazy<Schema> lazySchema) {
		super(annotatedHook);
		this.lazySchema = lazySchema;
	}
	
	@Override
	public Schema getSchema() {
		// Uses get, not getOpt, so it needs the schema to have been injected.
		return lazySchema.get();
	}
}
