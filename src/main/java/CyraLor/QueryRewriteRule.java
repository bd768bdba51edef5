package CyraLor;

/**
 * A rule that rewrites a query into an equivalent one; rewriteSelect gives the new query, or null to leave it.
 */
public abstract class QueryRewriteRule
{
	protected final RewriteContext context;

	protected QueryRewriteRule(RewriteContext context)
	{
		this.context = context;
	}

	public abstract boolean isEnabled();

	/**
	 * Returns null when the rule leaves the query as it is; the rewriter passed here may differ
	 * from the context given at construction.
	 */
	protected abstract Filter rewriteSelect(RewriteContext rewriter, QueryUnit queryUnit) throws Exception;

	/** A placeholder table stands for a chain of tables already and stays where it is. */
	protected boolean isExcluded(TableRef table)
	{
		return table.getSource() != null;
	}

	/** The name of a placeholder table: '#' and the given name, which no real table has. */
	protected String fakeTable(String name)
	{
		return "#" + name;
	}
}
