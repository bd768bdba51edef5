package CyraLor;

import java.util.ArrayList;
import java.util.regex.Pattern;

/**
 * Base of the providers that say which parent table supplies the key a table is queried without.
 */
public abstract class RelationProviderBase
{
	protected final DataConnection connection;
	/** The columns the query's WHERE clause compares. */
	protected final QueryContext columns;
	protected boolean relationsEnabled;

	protected RelationProviderBase(DataConnection connection, QueryContext query)
	{
		this.connection = connection;
		this.columns = query;
	}

	public abstract ArrayList<Relation> getRelations(String entity, String where) throws ProviderException;

	/** True when the WHERE text compares the column (=, <>, <, >, IN, LIKE or IS). */
	protected boolean hasCondition(String where, String column)
	{
		// The column may carry a table prefix but must not end a longer name: a.Id = 5 matches
		// column Id, xId = 5 does not.
		return where != null && Pattern.compile("(?i)(^|[^\\w.])(\\w+\\.)?" + Pattern.quote(column)
			+ "\\s*(=|<>|!=|<|>|\\bIN\\b|\\bLIKE\\b|\\bIS\\b)").matcher(where).find();
	}

	public boolean isEnabled()
	{
		return relationsEnabled;
	}
}
