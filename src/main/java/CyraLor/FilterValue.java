package CyraLor;

import java.util.ArrayList;
import java.util.List;

/**
 * One side of a WHERE comparison as the request builder sees it: a column (its request name and property) or a
 * literal (its text, its type, and the items of an IN list).
 */
public class FilterValue
{
	/**
	 * A column side sets property and names it in value; a literal side leaves property null and
	 * keeps its text in value.
	 */
	public String value;
	public Property property;
	/**
	 * Returned live by getValues, so the items of an IN list are added through that list.
	 */
	private final List<String> values = new ArrayList<String>();
	/**
	 * NULL until package code calls setType.
	 */
	private ConnectionStringParser.ValueType type = ConnectionStringParser.ValueType.NULL;

	public FilterValue()
	{
	}

	public String getValue()
	{
		return value;
	}

	public List<String> getValues()
	{
		return values;
	}

	public Property getProperty()
	{
		return property;
	}

	public ConnectionStringParser.ValueType getType()
	{
		return type;
	}

	void setType(ConnectionStringParser.ValueType type)
	{
		this.type = type;
	}
}
