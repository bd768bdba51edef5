/*
 * Gathers at construction the columns a WHERE condition compares, for case-insensitive lookup by
 * has.
 */
package CyraLor;

import java.util.Set;
import java.util.TreeSet;

/**
 * The columns a query's WHERE clause compares, looked up ignoring case.
 */
public class QueryContext
{
	private final Set<String> columns = new TreeSet<String>(String.CASE_INSENSITIVE_ORDER);

	public QueryContext(Condition where)
	{
		collect(where);
	}

	/**
	 * Walks both sides of each binary condition; only comparisons whose left side names a source
	 * add a column, so null or other conditions add nothing.
	 */
	private void collect(Condition condition)
	{
		if (condition instanceof BinaryCondition)
		{
			collect(((BinaryCondition)condition).getLeft());
			collect(((BinaryCondition)condition).getRight());
		}
		else if (condition instanceof ComparisonCondition && ((ComparisonCondition)condition).getLeft().getSource() != null)
		{
			columns.add(((ComparisonCondition)condition).getLeft().getSource());
		}
	}

	public boolean has(String column)
	{
		return columns.contains(column);
	}
}
