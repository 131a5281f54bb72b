/*
 * Builds WHERE text from conditions joined by AND, each ending in a ? placeholder, and keeps their
 * values in a separate list in the same order. Selector and DbUtils pass getWhere and getArgs on
 * to run a parameterised query.
 */
package com.ixnezo.xutils.sqlite;

import java.util.ArrayList;
import java.util.List;

/**
 * A where clause joined with and, its values kept apart to be bound as parameters.
 */
public class WhereBuilder {
	private final StringBuilder clause = new StringBuilder();
	private final List<String> args = new ArrayList<String>();

	private WhereBuilder() {
	}

	/** Starts with the condition "column op ?", e.g. b("sn", "=", 5). */
	public static WhereBuilder b(String column, String op, Object value) {
		return new WhereBuilder().and(column, op, value);
	}

	public WhereBuilder and(String column, String op, Object value) {
		if (clause.length() > 0) {
			clause.append(" AND ");
		}
		clause.append('"').append(column).append("\" ").append(op).append(" ?");
		// Every value is bound as text through String.valueOf, and a null value becomes the text
		// null, not SQL NULL.
		args.add(String.valueOf(value));
		return this;
	}

	public String getWhere() {
		return clause.toString();
	}

	public String[] getArgs() {
		// A new array each call, in the order the conditions were added.
		return args.toArray(new String[args.size()]);
	}
}
