package CyraLor;

/**
 * One column of a row image: name, value and declared type ("" when none).
 */
public class SyncValue
{
	public final String name;
	public final String value;
	/**
	 * The type is "" when none is declared, never null.
	 */
	public final String type;

	public SyncValue(String name, String value, String type)
	{
		this.name = name;
		this.value = value;
		this.type = type;
	}
}
