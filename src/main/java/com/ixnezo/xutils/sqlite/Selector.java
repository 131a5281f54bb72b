/*
 * Collects the parts of a query for DbUtils: the entity class picks the table, and toSqlTail turns
 * the where clause, order, limit and offset into the text after the table name. Each setter
 * returns this so calls can be chained. The where clause's values stay in its WhereBuilder until
 * DbUtils binds them.
 */
package com.ixnezo.xutils.sqlite;

/**
 * A query of the rows of one class: conditions, order, limit and offset.
 */
public class Selector {
	private final Class<?> entityType;
	private WhereBuilder where;
	private String orderBy;
	/**
	 * -1 means no limit.
	 */
	private int limit = -1;
	private int offset = 0;

	private Selector(Class<?> entityType) {
		this.entityType = entityType;
	}

	public static Selector from(Class<?> entityType) {
		return new Selector(entityType);
	}

	public Selector expr(String column, String op, Object value) {
		return and(column, op, value);
	}

	public Selector and(String column, String op, Object value) {
		// The first condition creates the WhereBuilder, and later ones are joined to it with AND.
		if (where == null) {
			where = WhereBuilder.b(column, op, value);
		} else {
			where.and(column, op, value);
		}
		return this;
	}

	public Selector orderBy(String column, boolean desc) {
		orderBy = '"' + column + '"' + (desc ? " DESC" : " ASC");
		return this;
	}

	public Selector limit(int limit) {
		this.limit = limit;
		return this;
	}

	public Selector offset(int offset) {
		this.offset = offset;
		return this;
	}

	public Class<?> getEntityType() {
		return entityType;
	}

	public WhereBuilder getWhere() {
		return where;
	}

	/** The query after "SELECT * FROM table", with ? for each value of getWhere(). */
	public String toSqlTail() {
		StringBuilder sb = new StringBuilder();
		if (where != null) {
			sb.append(" WHERE ").append(where.getWhere());
		}
		if (orderBy != null) {
			sb.append(" ORDER BY ").append(orderBy);
		}
		// For example, limit 10 gives " LIMIT 10 OFFSET 0", and offset 20 with no limit gives "
		// LIMIT -1 OFFSET 20", which SQLite reads as no limit. A full query such as
		// from(X).and("sn", "=", 5).orderBy("time", true).limit(10) gives ' WHERE "sn" = ? ORDER
		// BY "time" DESC LIMIT 10 OFFSET 0'.
		if (limit >= 0 || offset > 0) {
			sb.append(" LIMIT ").append(limit).append(" OFFSET ").append(offset);
		}
		return sb.toString();
	}
}
