package com.talvolin.connekt.binnenvaart.db;

/**
 * The Interface SqlStatement.
 */
public interface SqlStatement {

	/** The constant for the * operator. */
	String ALL = " * ";

	/** The and operator. */
	String AND = " AND ";

	/** The as operator. */
	String AS = " AS ";

	/** The ascending sort order. */
	String ASC = " ASC ";

	/** The AUTOINCREMENT. */
	String AUTOINCREMENT = " AUTOINCREMENT ";

	/** The close parentheses. */
	String C_PARENTHESES = " ) ";

	/** The count id column alias. */
	String COL_COUNT_ID = " count_id ";

	/** The max id column alias. */
	String COL_MAX_ID = " max_id ";

	/** The min id column alias. */
	String COL_MIN_ID = " min_id ";

	/** The comma operator. */
	String COMMA = " , ";

	/** The COUNT. */
	String COUNT = " COUNT ";

	/** The CREATE TABLE. */
	String CREATE_TABLE = " create table ";

	/** The DATETIME. */
	String DATETIME = " DATETIME ";

	/** The DATE NOW. */
	String DATE_NOW = " date('now') ";

	/** The DESC. */
	String DESC = " DESC ";

	/** The DOT. */
	String DOT = ".";

	/** The drop table if exists statement. */
	String DROP_TABLE_IF_EXISTS = "DROP TABLE IF EXISTS ";

	/** Empty */
	String EMPTY = "\"\"";

	/** The equal operator. */
	String EQUAL = " = ";

	/** The except operator. */
	String EXCEPT = " EXCEPT ";

	/** The FOREIGN KEY. */
	String FOREIGN_KEY = " FOREIGN KEY (";

	/** The FROM. */
	String FROM = " FROM ";

	/** The group by operator. */
	String GROUP_BY = " GROUP BY ";

	/** The great than or equal operator. */
	String GT_EQUAL = " >= ";

	/** The HEADER. */
	String HEADER = "header";

	/** The IN. */
	String IN = " IN ";

	/** The INSERT. */
	String INSERT_INTO = "INSERT INTO ";

	/** The INTEGER. */
	String INTEGER = " INTEGER ";

	/** The join operator. */
	String JOIN = " JOIN ";

	/** The left outer join operator. */
	String LEFT_OUTER_JOIN = " LEFT OUTER JOIN ";

	/** {@value} The like operator. */
	String LIKE = " LIKE ";

	/** The LIMIT. */
	String LIMIT = " LIMIT ";

	/** The lower than or equal operator. */
	String L_EQUAL = " <= ";

	/** The MAX. */
	String MAX = " MAX ";

	/** The MIN. */
	String MIN = " MIN ";

	/** The not operator. */
	String NOT = " NOT ";

	/** The ON. */
	String ON = " ON ";

	/** The value 1. */
	String ONE = " 1 ";

	/** The value 1. */
	String ONE_WITHOUT_SPACES = "1";

	/** The or operator. */
	String OR = " OR ";

	/** The order by operator. */
	String ORDER_BY = " ORDER BY ";

	/** The open parentheses. */
	String O_PARENTHESES = " ( ";

	/** The primary key. */
	String PRIMARY_KEY = " primary key ";

	/** The parameter operator. */
	String Q_PARAM = " ? ";

	/** The references operator. */
	String REFERENCES = ") REFERENCES ";

	/** The select operator. */
	String SELECT = " SELECT ";

	/** The TEXT. */
	String TEXT = " TEXT ";

	/** The union operator. */
	String UNION = " UNION";

	/** The union all operator. */
	String UNION_ALL = " UNION ALL ";

	/** The USING. */
	String USING = " USING ";
	/** The Values operator. */
	String VALUES_12_Q = "VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)";

	/**
	 * Three placeholders, bound in column order, so the caller must pass exactly three arguments.
	 * Unlike most constants here it has no padding spaces, so the text before it must end in a
	 * space or a closing parenthesis.
	 */
	String VALUES_3_Q = "VALUES (?, ?, ?)";

	/**
	 * Four placeholders; the same binding and spacing rules as the three-placeholder form apply.
	 */
	String VALUES_4_Q = "VALUES (?, ?, ?, ?)";

	/** The VARCHAR. */
	String VARCHAR = " VARCHAR ";

	/** The WHERE. */
	String WHERE = " WHERE ";

	/** The WILDCARD. */
	String WILDCARD = "%";

}
