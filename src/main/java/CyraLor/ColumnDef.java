package CyraLor;

/**
 * A column as a definition names it: name, data type, size and precision (as text).
 */
public class ColumnDef
{
	public String name;
	public String dataType;
	/**
	 * Size and precision stay text; nothing here parses or checks them.
	 */
	public String size;
	public String precision;
}
