package CyraLor;

import java.util.ArrayList;
import java.util.List;

/**
 * A table name with its optional catalog and schema, as [catalog].[schema].[name] or catalog.schema.name.
 */
public class QualifiedName extends TableName
{
	private QualifiedName(String catalog, String schema, String name)
	{
		super(catalog, schema, name);
	}

	/** Reads a name of one to three dot-separated parts; a part may be quoted in [ ] or " ". */
	public static Builder parse(String text)
	{
		List<String> parts = new ArrayList<String>();
		StringBuilder part = new StringBuilder();
		char quote = 0;
		for (char c : text.trim().toCharArray())
		{
			// Inside quotes, dots and the other quote character are kept as text, while the
			// closing quote itself is dropped.
			if (quote != 0)
			{
				if (c == quote)
				{
					quote = 0;
				}
				else
				{
					part.append(c);
				}
			}
			else if (c == '[' || c == '"')
			{
				quote = c == '[' ? ']' : '"';
			}
			else if (c == '.')
			{
				parts.add(part.toString());
				part.setLength(0);
			}
			else
			{
				part.append(c);
			}
		}
		parts.add(part.toString());
		// Missing leading parts become null: "t" gives (null, null, t) and "s.t" gives (null, s,
		// t).
		while (parts.size() < 3)
		{
			parts.add(0, null);
		}
		// Only the last three parts are used, so "a.b.c.d" gives (b, c, d).
		return create(parts.get(parts.size() - 3), parts.get(parts.size() - 2), parts.get(parts.size() - 1));
	}

	public static Builder create(String catalog, String schema, String name)
	{
		return new Builder(catalog, schema, name);
	}

	public String getTableName()
	{
		return getName();
	}

	/** The parts that are set, joined by dots. */
	public String getFullName()
	{
		// A zero char means no quote is written.
		return toQuotedString((char)0, (char)0);
	}

	/** The parts that are set, each between open and close, joined by dots. */
	public String toQuotedString(char open, char close)
	{
		StringBuilder out = new StringBuilder();
		for (String part : new String[]{getCatalog(), getSchema(), getName()})
		{
			// Null or empty parts are left out, with no dot for them.
			if (!ConfigUtils.isNullOrEmpty(part))
			{
				out.append(out.length() > 0 ? "." : "");
				if (open != 0)
				{
					out.append(open);
				}
				out.append(part);
				if (close != 0)
				{
					out.append(close);
				}
			}
		}
		return out.toString();
	}

	public static class Builder
	{
		private final String catalog;
		private final String schema;
		private final String name;

		private Builder(String catalog, String schema, String name)
		{
			this.catalog = catalog;
			this.schema = schema;
			this.name = name;
		}

		public QualifiedName build()
		{
			return new QualifiedName(catalog, schema, name);
		}
	}
}
