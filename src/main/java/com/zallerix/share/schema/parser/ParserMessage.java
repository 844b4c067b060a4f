package com.zallerix.share.schema.parser;

import com.zallerix.share.error.UserError;
import com.zallerix.share.yaml.YamlNode;
import com.zallerix.share.yaml.YamlNullNode;

import java.util.OptionalInt;

/**
 * A message about a schema's source: the error, its text and where in the source it was found.
 */
public class ParserMessage {

	public final UserError error;
	public final UserError.Severity severity;
	public final String text;
	/**
	 * 1-based line and column of the location; empty where the location has no marks.
	 */
	public final OptionalInt line;
	public final OptionalInt column;

	public ParserMessage(YamlNode<?> location, UserError error, String... args) {
		this.error = error;
		this.severity = error.severity;
		this.text = error.format((Object[]) args);
		// A YamlNullNode has no marks; every other node, YamlSomeNode included, has a start mark.
		boolean hasMarks = !(location instanceof YamlNullNode);
		this.line = hasMarks ? OptionalInt.of(location.startMark().getLine() + 1) : OptionalInt.empty();
		this.column = hasMarks ? OptionalInt.of(location.startMark().getColumn() + 1) : OptionalInt.empty();
	}

	@Override
	public String toString() {
		String at = line.isPresent() ? " (line %d, column %d)".formatted(line.getAsInt(), column.getAsInt()) : "";
		return "%s %d%s: %s".formatted(severity, error.id, at, text);
	}
}
