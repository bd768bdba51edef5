package CyraLor;

/**
 * A key and the value it resolved to.
 */
public class ResolutionEntry<K, V>
{
	public final K key;
	public final V value;

	/**
	 * Both parts are final; null keys or values are not rejected.
	 */
	public ResolutionEntry(K key, V value)
	{
		this.key = key;
		this.value = value;
	}
}
