/*
 * Holds two untyped values, fixed once set; either may be null.
 */
package CyraLor;

/**
 * Two values.
 */
public class Pair
{
	public final Object first;
	public final Object second;

	public Pair(Object first, Object second)
	{
		this.first = first;
		this.second = second;
	}
}
