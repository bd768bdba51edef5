/*
 * Turns SQL text into a SqlSelect in two passes: tokenize() splits the text into a flat list of
 * tokens, then statement() walks that list by recursive descent, moving the shared position cursor
 * forward. Conditions go from or() to and() to comparison(), and each operand is a column, a
 * function call or a value(). Each ? is taken from the bound list in the order value() meets it,
 * tracked by parameterIndex. tokenize() must run before any parsing method reads tokens.
 */
package CyraLor;

import java.util.ArrayList;
import java.util.List;

/**
 * Parses the SQL the driver takes into SqlSelect: SELECT columns FROM table [alias] [WHERE ...], INSERT INTO table
 * (columns) VALUES (values), INSERT INTO table [(columns)] SELECT ..., UPDATE table SET column = value [WHERE ...],
 * DELETE FROM table [WHERE ...] and EXEC procedure [name = value, ...]. A ? takes the next bound parameter.
 */
public class SqlParser
{
	private final String sql;
	private final List<Object> parameters;
	/**
	 * A string literal is kept as a single quote followed by its unescaped text, with no closing
	 * quote. A quoted identifier is kept as a double quote followed by its name. These leading
	 * marks tell value() and identifier() which kind of token they have.
	 */
	private final List<String> tokens = new ArrayList<String>();
	/**
	 * Index of the next unread token. Past the end, peek() gives "", so at the end of input
	 * accept() and expect() simply fail.
	 */
	private int position;
	private int parameterIndex;

	private SqlParser(String sql, List<Object> parameters)
	{
		this.sql = sql;
		this.parameters = parameters;
	}

	public static SqlSelect parse(String sql, List<Object> parameters) throws ConnectorException
	{
		SqlParser parser = new SqlParser(sql, parameters);
		parser.tokenize();
		SqlSelect statement = parser.statement();
		// Parsing stops at the first unread ';'. Tokens after it are not read.
		if (parser.position < parser.tokens.size() && !parser.peek().equals(";"))
		{
			throw parser.error();
		}
		return statement;
	}

	/** The count of ? parameters in a statement. */
	public static int countParameters(String sql) throws ConnectorException
	{
		// Counts tokens, so a ? inside a string literal or a quoted name is not counted. For
		// example, WHERE a = '?' AND b = ? gives 1.
		SqlParser parser = new SqlParser(sql, null);
		parser.tokenize();
		return (int)parser.tokens.stream().filter("?"::equals).count();
	}

	private void tokenize() throws ConnectorException
	{
		int i = 0;
		while (i < sql.length())
		{
			char c = sql.charAt(i);
			if (Character.isWhitespace(c))
			{
				i++;
			}
			else if (c == '\'')
			{
				StringBuilder text = new StringBuilder("'");
				i++;
				while (true)
				{
					if (i >= sql.length())
					{
						throw new ConnectorException("Unterminated string in: " + sql);
					}
					if (sql.charAt(i) == '\'')
					{
						// A doubled quote stands for one quote. For example, 'it''s' becomes the
						// token 'it's.
						if (i + 1 < sql.length() && sql.charAt(i + 1) == '\'')
						{
							text.append('\'');
							i += 2;
							continue;
						}
						i++;
						break;
					}
					text.append(sql.charAt(i++));
				}
				tokens.add(text.toString());
			}
			else if (c == '[' || c == '"' || c == '`')
			{
				// A bracket closes with ']', while a double quote or backtick closes with itself.
				// The name ends at the first closing character, with no escaping.
				char close = c == '[' ? ']' : c;
				int end = sql.indexOf(close, i + 1);
				if (end < 0)
				{
					throw new ConnectorException("Unterminated identifier in: " + sql);
				}
				tokens.add("\"" + sql.substring(i + 1, end));
				i = end + 1;
			}
			else if (Character.isDigit(c) || (c == '-' && i + 1 < sql.length() && Character.isDigit(sql.charAt(i + 1)) && isValueStart()))
			{
				int start = i++;
				while (i < sql.length() && (Character.isDigit(sql.charAt(i)) || sql.charAt(i) == '.'))
				{
					i++;
				}
				tokens.add(sql.substring(start, i));
			}
			else if (Character.isLetter(c) || c == '_' || c == '#' || c == '@')
			{
				int start = i++;
				while (i < sql.length() && (Character.isLetterOrDigit(sql.charAt(i)) || "_#@".indexOf(sql.charAt(i)) >= 0))
				{
					i++;
				}
				tokens.add(sql.substring(start, i));
			}
			else if (i + 1 < sql.length() && (sql.startsWith("<>", i) || sql.startsWith("!=", i)
				|| sql.startsWith("<=", i) || sql.startsWith(">=", i)))
			{
				tokens.add(sql.substring(i, i + 2));
				i += 2;
			}
			else
			{
				// Anything else is a one-character token, such as ( , . * ? ;.
				tokens.add(String.valueOf(c));
				i++;
			}
		}
	}

	/** A minus sign starts a number after an operator, a comma or an opening parenthesis. */
	private boolean isValueStart()
	{
		if (tokens.isEmpty())
		{
			return true;
		}
		String last = tokens.get(tokens.size() - 1);
		return "=<>!=<=>=(,".contains(last) || last.equalsIgnoreCase("IN");
	}

	private String peek()
	{
		return position < tokens.size() ? tokens.get(position) : "";
	}

	private boolean accept(String keyword)
	{
		if (peek().equalsIgnoreCase(keyword))
		{
			position++;
			return true;
		}
		return false;
	}

	private void expect(String keyword) throws ConnectorException
	{
		if (!accept(keyword))
		{
			throw error();
		}
	}

	private ConnectorException error()
	{
		return new ConnectorException("Malformed SQL statement: near '" + peek() + "' in: " + sql);
	}

	/**
	 * A quoted name loses its mark and is accepted as is, even if it is a keyword. A bare word
	 * must start with a letter or underscore, so numbers, string literals and punctuation are
	 * rejected.
	 */
	private String identifier() throws ConnectorException
	{
		String token = peek();
		if (token.startsWith("\""))
		{
			position++;
			return token.substring(1);
		}
		if (token.isEmpty() || !(Character.isLetter(token.charAt(0)) || token.charAt(0) == '_'))
		{
			throw error();
		}
		position++;
		return token;
	}

	private SqlSelect statement() throws ConnectorException
	{
		if (accept("SELECT"))
		{
			List<Expression> columns = new ArrayList<Expression>();
			do
			{
				if (accept("*"))
				{
					columns.add(new WildcardExpression());
					continue;
				}
				Expression item = operand();
				// Without AS, any next token that is not a keyword, comma or semicolon is read as
				// a label. The label is kept only on function items; a column's label is read and
				// dropped.
				if (accept("AS") || (!peek().isEmpty() && !isKeyword(peek()) && !",;".contains(peek())))
				{
					String label = identifier();
					if (item instanceof FunctionExpression)
					{
						((FunctionExpression)item).setLabel(label);
					}
				}
				columns.add(item);
			}
			while (accept(","));
			expect("FROM");
			TableRef from = tableChain();
			return new SimpleSelect(sql, from, columns, where());
		}
		if (accept("INSERT"))
		{
			expect("INTO");
			String table = identifier();
			List<String> names = new ArrayList<String>();
			if (accept("("))
			{
				do
				{
					names.add(identifier());
				}
				while (accept(","));
				expect(")");
			}
			// INSERT ... SELECT parses the inner SELECT with the same cursor and parameter index.
			// Its columns carry only the listed names.
			if (peek().equalsIgnoreCase("SELECT"))
			{
				List<Expression> columns = new ArrayList<Expression>();
				names.forEach(name -> columns.add(new ColumnExpression(null, name, null)));
				SqlSelect insert = new SqlSelect(sql, Operation.INSERT, table, null, columns, null);
				insert.setQuery(statement());
				return insert;
			}
			expect("VALUES");
			expect("(");
			List<Expression> columns = new ArrayList<Expression>();
			// Values are paired with the listed names by position. For example, (a, b) VALUES (1,
			// 2) gives a = 1 and b = 2. With no name list, only VALUES () parses.
			for (int i = 0; i < names.size(); i++)
			{
				if (i > 0)
				{
					expect(",");
				}
				columns.add(new ColumnExpression(null, names.get(i), value()));
			}
			expect(")");
			return new SqlSelect(sql, Operation.INSERT, table, null, columns, null);
		}
		if (accept("UPDATE"))
		{
			String table = identifier();
			expect("SET");
			List<Expression> columns = new ArrayList<Expression>();
			do
			{
				String name = identifier();
				expect("=");
				columns.add(new ColumnExpression(null, name, value()));
			}
			while (accept(","));
			return new SqlSelect(sql, Operation.UPDATE, table, null, columns, where());
		}
		if (accept("EXEC") || accept("EXECUTE"))
		{
			String procedure = identifier();
			List<Expression> inputs = new ArrayList<Expression>();
			// EXEC takes no inputs when the statement ends or a ';' follows the procedure name.
			if (!peek().isEmpty() && !peek().equals(";"))
			{
				do
				{
					String name = identifier();
					expect("=");
					inputs.add(new ColumnExpression(null, name, value()));
				}
				while (accept(","));
			}
			return new SqlSelect(sql, Operation.EXECUTE, procedure, null, inputs, null);
		}
		if (accept("DELETE"))
		{
			expect("FROM");
			String table = identifier();
			return new SqlSelect(sql, Operation.DELETE, table, null, new ArrayList<Expression>(), where());
		}
		throw error();
	}

	/**
	 * These words end a select item or a table name, so a table followed by WHERE or JOIN is not
	 * given that word as its alias.
	 */
	private static boolean isKeyword(String token)
	{
		return List.of("FROM", "WHERE", "ORDER", "GROUP", "LIMIT", "JOIN", "INNER", "LEFT", "OUTER", "ON")
			.contains(token.toUpperCase());
	}

	/** table [alias] { [INNER] JOIN | LEFT [OUTER] JOIN table [alias] ON condition } */
	private TableRef tableChain() throws ConnectorException
	{
		String table = identifier();
		String alias = alias();
		return TableRef.builder(null, null, table).alias(alias).join(joinTail()).build();
	}

	private String alias() throws ConnectorException
	{
		if (accept("AS") || (!peek().isEmpty() && !isKeyword(peek()) && !peek().equals(";")))
		{
			return identifier();
		}
		return null;
	}

	/** The next join of the chain, with the joins after it, or null. */
	private Join joinTail() throws ConnectorException
	{
		JoinType type;
		// LEFT may be followed by OUTER. A plain JOIN is only peeked here, so the single
		// expect("JOIN") below consumes it, as it does after INNER.
		if (accept("LEFT"))
		{
			accept("OUTER");
			type = JoinType.LEFT;
		}
		else if (accept("INNER") || peek().equalsIgnoreCase("JOIN"))
		{
			type = JoinType.INNER;
		}
		else
		{
			return null;
		}
		expect("JOIN");
		String table = identifier();
		String alias = alias();
		expect("ON");
		Condition on = or();
		// Each joined table carries the joins after it, so the chain nests to the right. For
		// example, t1 JOIN t2 ON p JOIN t3 ON q gives t1 joined with (t2 joined with t3 on q) on
		// p. SqlEngine.evaluate walks it in that shape.
		return new Join(type, TableRef.builder(null, null, table).alias(alias).join(joinTail()).build(), on);
	}

	/** A column, a function call or a literal. */
	private Expression operand() throws ConnectorException
	{
		// A word followed by ( is a function call unless it is NULL, TRUE or FALSE. A quoted name
		// never is one.
		String token = peek();
		if (!token.isEmpty() && (Character.isLetter(token.charAt(0)) || token.charAt(0) == '_')
			&& position + 1 < tokens.size() && tokens.get(position + 1).equals("(") && !isLiteralWord(token))
		{
			String name = identifier();
			expect("(");
			ArgumentList args = new ArgumentList();
			if (!accept(")"))
			{
				do
				{
					int start = position;
					Expression argument = operand();
					// Each argument records the inclusive span of token indexes it was parsed
					// from, along with the parsed expression.
					args.add(new SubQuery(start, position - 1, argument));
				}
				while (accept(","));
				expect(")");
			}
			if (List.of(JsonAggregateFunction.JSON_FUNCTIONS).contains(name.toUpperCase()))
			{
				// The column given is the token index just past the closing parenthesis, not a
				// character offset.
				return new JsonAggregateFunction(args, name, null, new SourceLine(1), new SourceColumn(position));
			}
			return new FunctionExpression(args, null, name, new SourceLine(1), new SourceColumn(position));
		}
		if (token.startsWith("\"") || (!token.isEmpty() && (Character.isLetter(token.charAt(0)) || token.charAt(0) == '_')
			&& !isLiteralWord(token)))
		{
			return column();
		}
		return value();
	}

	private ColumnExpression column() throws ConnectorException
	{
		String first = identifier();
		// In t.a the dot is its own token, so a qualified column reads as table, dot, name.
		if (accept("."))
		{
			return new ColumnExpression(first, identifier(), null);
		}
		return new ColumnExpression(null, first, null);
	}

	private static boolean isLiteralWord(String token)
	{
		return List.of("NULL", "TRUE", "FALSE").contains(token.toUpperCase());
	}

	private Condition where() throws ConnectorException
	{
		return accept("WHERE") ? or() : null;
	}

	private Condition or() throws ConnectorException
	{
		Condition left = and();
		while (accept("OR"))
		{
			left = new BinaryCondition(left, LogicalOperator.Or, and());
		}
		return left;
	}

	private Condition and() throws ConnectorException
	{
		// AND binds tighter than OR, and both group to the left. For example, a = 1 OR b = 2 AND c
		// = 3 gives Or(a = 1, And(b = 2, c = 3)).
		Condition left = comparison();
		while (accept("AND"))
		{
			left = new BinaryCondition(left, LogicalOperator.And, comparison());
		}
		return left;
	}

	private Condition comparison() throws ConnectorException
	{
		// A leading ( always starts a grouped condition, never an operand.
		if (accept("("))
		{
			Condition inner = or();
			expect(")");
			return inner;
		}
		Expression left = operand();
		if (accept("IS"))
		{
			Operator op = accept("NOT") ? Operator.IS_NOT : Operator.IS;
			expect("NULL");
			return new ComparisonCondition(left, op, new ValueExpression(null));
		}
		// NOT is accepted only before IN. Anywhere else it is an error.
		boolean not = accept("NOT");
		if (accept("IN"))
		{
			expect("(");
			List<Object> values = new ArrayList<Object>();
			do
			{
				// IN lists take only literals or parameters, kept together as one List value.
				values.add(value().getLiteral());
			}
			while (accept(","));
			expect(")");
			return new ComparisonCondition(left, not ? Operator.NOT_IN : Operator.IN, new ValueExpression(values));
		}
		if (not)
		{
			throw error();
		}
		if (accept("LIKE"))
		{
			return new ComparisonCondition(left, Operator.LIKE, value());
		}
		String symbol = peek();
		position++;
		Operator op;
		switch (symbol)
		{
			case "=":
				op = Operator.EQUAL;
				break;
			case "<>":
			case "!=":
				op = Operator.NOT_EQUAL;
				break;
			case ">":
				op = Operator.BIGGER;
				break;
			case ">=":
				op = Operator.BIGGER_EQUAL;
				break;
			case "<":
				op = Operator.SMALLER;
				break;
			case "<=":
				op = Operator.SMALLER_EQUAL;
				break;
			default:
				// The cursor steps back so the error names the token that is not an operator.
				position--;
				throw error();
		}
		return new ComparisonCondition(left, op, operand());
	}

	private ValueExpression value() throws ConnectorException
	{
		String token = peek();
		position++;
		if (token.equals("?"))
		{
			if (parameters == null || parameterIndex >= parameters.size())
			{
				// The message counts from 1. For example, a second ? with one bound value reports
				// parameter 2.
				throw new ConnectorException("No value is bound to parameter " + (parameterIndex + 1) + ".");
			}
			return new ValueExpression(parameters.get(parameterIndex++));
		}
		if (token.startsWith("'"))
		{
			return new ValueExpression(token.substring(1));
		}
		if (token.equalsIgnoreCase("NULL"))
		{
			return new ValueExpression(null);
		}
		if (token.equalsIgnoreCase("TRUE") || token.equalsIgnoreCase("FALSE"))
		{
			return new ValueExpression(Boolean.valueOf(token));
		}
		try
		{
			// A dot makes a Double, otherwise a Long. A word, or a number too large for a long,
			// throws NumberFormatException and ends up as a malformed-statement error at that
			// token.
			return new ValueExpression(token.contains(".") ? (Object)Double.valueOf(token) : (Object)Long.valueOf(token));
		}
		catch (NumberFormatException e)
		{
			position--;
			throw error();
		}
	}
}
