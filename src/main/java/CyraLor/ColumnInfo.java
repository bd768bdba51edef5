package CyraLor;

/**
 * A column as a table definition describes it; size and scale as text.
 */
public class ColumnInfo
{
	public String name;
	public String typeName;
	/**
	 * Size and scale are text as given; no number is parsed here.
	 */
	public String size;
	public String scale;
	public boolean nullable;
	public boolean autoIncrement;
	public boolean key;
}
