package CyraLor;

/**
 * A run of consecutive packet numbers, start to end inclusive.
 */
public class AckRange
{
	public long start;
	public long end;

	public AckRange(long start, long end)
	{
		this.start = start;
		this.end = end;
	}

	public long size()
	{
		// Both ends count: 5 to 7 gives 3.
		return end - start + 1;
	}
}
