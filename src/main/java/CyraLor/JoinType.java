package CyraLor;

/**
 * How a join keeps rows: INNER keeps the matching pairs; LEFT keeps every left row, with nulls where nothing matches.
 */
public enum JoinType
{
	/**
	 * There are only two kinds of join; RIGHT and FULL do not exist.
	 */
	INNER, LEFT
}
