/*
 * Backs the schema, state and experiment hook classes shown here by answering name, class name and
 * init from the parsed AnnotatedHook; subclasses add only the backpointer to their owner.
 */
package com.zallerix.share.schema.impl;

import com.zallerix.share.schema.Hook;
import com.zallerix.share.schema.parser.AnnotatedHook;
import com.zallerix.share.yaml.YamlNode;

import java.util.Optional;

public abstract class AbstractHookImpl extends  AbstractInstantiableImpl implements Hook {
	public final AnnotatedHook annotatedHook;
	
	public AbstractHookImpl(AnnotatedHook annotatedHook) {
		super();
		this.annotatedHook = annotatedHook;
	}

	@Override
	public String getName() {
		// An explicit name wins; otherwise the base class derives one from the class name, so a
		// hook of class "a.b.AuditHook" without a name is called "AuditHook".
		return annotatedHook.getName().orElse(super.getName());
	}

	@Override
	public String getClassName() {
		return annotatedHook.getClassName();
	}

	@Override
	public Optional<YamlNode<?>> getInit() {
		return annotatedHook.getInit();
	}
	
}
