/*
 * Evaluates a named SQL function on one row. Each argument becomes a literal, a column value of
 * the row, or the result of a nested call, and the upper-cased name then picks the computation.
 * The context set on a call is passed down to each nested call before that call runs.
 */
package CyraLor;

import com.fasterxml.jackson.databind.JsonNode;

/**
 * An SQL function call, evaluated on a row: YEAR(date), and JSON_EXTRACT, JSON_COUNT, JSON_SUM, JSON_MIN and
 * JSON_MAX of a JSON text and a path. Each argument is a SubQuery over its expression.
 */
public class FunctionExpression extends Expression
{
	private final ArgumentList args;
	private final String name;
	private ExecutionContext context;
	private String label;

	public FunctionExpression(ArgumentList args, ParseNode parent, String name, SourceLine line, SourceColumn column)
	{
		this.args = args;
		// Upper-cased so the name checks below ignore case: json_sum and JSON_SUM name the same
		// function.
		this.name = name.toUpperCase();
	}

	public String getName()
	{
		return name;
	}

	/** The name of the call's result column: its alias, or its text. */
	public String getLabel()
	{
		return label != null ? label : toString();
	}

	public void setLabel(String label)
	{
		this.label = label;
	}

	public ArgumentList getArguments()
	{
		return args;
	}

	public void setContext(ExecutionContext context)
	{
		this.context = context;
	}

	public ExecutionContext getContext()
	{
		return context;
	}

	/** The value of an argument on the row. */
	protected Object evaluateArgument(int index, RowContext row, Expression argument, boolean aggregators) throws Exception
	{
		// A SubQuery wrapper is unwrapped first. Anything that is neither a literal nor a column
		// is taken as a nested call, which gets this call's context before it is evaluated.
		Expression e = argument instanceof SubQuery ? ((SubQuery)argument).getExpression() : argument;
		if (e instanceof ValueExpression)
		{
			return ((ValueExpression)e).getLiteral();
		}
		if (e instanceof ColumnExpression)
		{
			return row.getValue(((ColumnExpression)e).getTable(), e.getSource());
		}
		FunctionExpression f = (FunctionExpression)e;
		f.setContext(context);
		return f.evaluate(row);
	}

	public Object evaluate(RowContext row) throws Exception
	{
		Object[] values = new Object[args.size()];
		for (int i = 0; i < values.length; i++)
		{
			values[i] = evaluateArgument(i, row, args.get(i), false);
		}
		if (name.equals("YEAR"))
		{
			String[] text = new String[values.length];
			for (int i = 0; i < text.length; i++)
			{
				// Null-like values become Java null, and every other value becomes its text.
				text[i] = NullValues.isNull(values[i]) ? null : values[i].toString();
			}
			return new YearFunction().evaluate(text);
		}
		if (!name.startsWith("JSON_"))
		{
			throw FunctionErrors.create(name, "The function is not known.", new Object[0]);
		}
		if (values.length != 2)
		{
			throw FunctionErrors.create(name, "You must set two parameters: a JSON text and a path.", new Object[0]);
		}
		if (NullValues.isNull(values[0]))
		{
			return null;
		}
		// A value that is already a JsonParser is reused; any other value is parsed from its text.
		JsonParser json = values[0] instanceof JsonParser ? (JsonParser)values[0] : new JsonParser(null);
		if (!(values[0] instanceof JsonParser))
		{
			json.setInput(values[0].toString());
		}
		JsonNode node = json.select(String.valueOf(values[1]));
		if (name.equals("JSON_EXTRACT"))
		{
			// A missing node or a JSON null gives SQL null. A scalar gives its text, and an object
			// or array gives its JSON text.
			return node == null || node.isNull() ? null : node.isValueNode() ? node.asText() : node.toString();
		}
		if (name.equals("JSON_COUNT"))
		{
			// The size is an array's item count or an object's field count; a scalar counts 0.
			return node == null ? 0L : (long)node.size();
		}
		Double result = null;
		for (JsonNode item : node == null ? java.util.List.<JsonNode>of() : node)
		{
			double v = item.asDouble();
			// The first item seeds the result. For example, JSON_SUM over [1, 2, 3] runs 1, 3, 6,
			// and JSON_MIN over [5, 2] runs 5, then 2.
			result = result == null ? v : name.equals("JSON_SUM") ? result + v : name.equals("JSON_MIN") ? Math.min(result, v) : Math.max(result, v);
		}
		// Any other JSON_ name reaches this error only after its items have been folded.
		if (!name.equals("JSON_SUM") && !name.equals("JSON_MIN") && !name.equals("JSON_MAX"))
		{
			throw FunctionErrors.create(name, "The function is not known.", new Object[0]);
		}
		// No items, or a scalar node, give SQL null rather than 0.
		return result == null ? null : ConfigUtils.formatNumber(result);
	}

	@Override
	public String toString()
	{
		StringBuilder text = new StringBuilder(name).append('(');
		for (int i = 0; i < args.size(); i++)
		{
			text.append(i > 0 ? ", " : "").append(args.get(i));
		}
		return text.append(')').toString();
	}
}
