package CyraLor;

/**
 * A table in the FROM of a query: its name and alias, the join that follows it, and, for a placeholder, the
 * chain of tables it stands for (source).
 */
public class TableRef
{
	private String catalog;
	private String schema;
	private String name;
	private String alias;
	private Join join;
	private TableRef source;
	private Filter filter;
	private TableHint hint;
	private Object modifiers;
	private Object parameters;

	/**
	 * Fields are set only through a Builder; there are no setters.
	 */
	public static Builder builder(String catalog, String schema, String name)
	{
		Builder b = new Builder();
		b.table.catalog = catalog;
		b.table.schema = schema;
		b.table.name = name;
		return b;
	}

	public String getCatalog()
	{
		return catalog;
	}

	public String getSchema()
	{
		return schema;
	}

	public String getName()
	{
		return name;
	}

	public String getAlias()
	{
		return alias;
	}

	/** The alias, or the name when there is none. */
	public String getReference()
	{
		// The alias wins when set, so a table named Users with alias u is referred to as u.
		return alias != null ? alias : name;
	}

	public Join getJoin()
	{
		return join;
	}

	public TableRef getSource()
	{
		return source;
	}

	public Filter getFilter()
	{
		return filter;
	}

	public TableHint getHint()
	{
		return hint;
	}

	public Object getModifiers()
	{
		return modifiers;
	}

	public Object getParameters()
	{
		return parameters;
	}

	/** Sets the parts of a new TableRef one by one. */
	public static class Builder
	{
		/**
		 * Every build call returns this same instance, so builder calls made after build change a
		 * ref already handed out.
		 */
		private final TableRef table = new TableRef();

		public Builder alias(String alias)
		{
			table.alias = alias;
			return this;
		}

		public Builder join(Join join)
		{
			table.join = join;
			return this;
		}

		public Builder source(TableRef source)
		{
			table.source = source;
			return this;
		}

		public Builder filter(Filter filter)
		{
			table.filter = filter;
			return this;
		}

		public Builder hint(TableHint hint)
		{
			table.hint = hint;
			return this;
		}

		public Builder modifiers(Object modifiers)
		{
			table.modifiers = modifiers;
			return this;
		}

		public Builder parameters(Object parameters)
		{
			table.parameters = parameters;
			return this;
		}

		public TableRef build()
		{
			return table;
		}
	}
}
