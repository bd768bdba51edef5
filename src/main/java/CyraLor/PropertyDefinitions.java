package CyraLor;

import java.util.List;

/**
 * A cursor over connection property definitions. Columns: 0 name, 3 default, 4 choices (comma-separated),
 * 5 description, 6 "true" when required.
 */
public class PropertyDefinitions
{
	private final List<String[]> rows;
	private final boolean generic;
	/**
	 * -1 is before the first row, so next must be called before getValue.
	 */
	private int position = -1;

	public PropertyDefinitions(List<String[]> rows, boolean generic)
	{
		this.rows = rows;
		this.generic = generic;
	}

	public boolean next()
	{
		// Position keeps moving past the end, and every later call returns false.
		return ++position < rows.size();
	}

	/** True when the current row applies to every product, not only to the one that the URL names. */
	public boolean isGeneric()
	{
		return generic;
	}

	public String getValue(int col)
	{
		return rows.get(position)[col];
	}
}
