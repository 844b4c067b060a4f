package com.zallerix.share.schema.impl;

import com.zallerix.share.yaml.YamlNode;

/**
 * Schema elements that carry a name and its YAML annotation.
 */
public interface Named {
	/**
	 * Name and the YAML node it came from, for pointing parser messages at the source.
	 */
	String getName();
	YamlNode<?> getNameAnnotation();	
}
