package CyraLor;

/**
 * A key and its value.
 */
public class KeyValueEntry extends Pair
{
	/**
	 * Key and value are held as Pair's two parts.
	 */
	public KeyValueEntry(Object key, Object value)
	{
		super(key, value);
	}
}
