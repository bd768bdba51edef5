package CyraLor;

import java.util.Vector;

/**
 * A set of packet numbers kept as merged ranges in ascending order.
 */
public class PacketNumberRanges
{
	private final Vector<AckRange> ranges = new Vector<AckRange>();

	/** Adds a packet number; false when the set held it already. */
	public boolean add(long n)
	{
		int i = 0;
		// A range ending at n - 1 is kept as a candidate because it can take n.
		while (i < ranges.size() && ranges.get(i).end < n - 1)
		{
			i++;
		}
		// When n is neither inside nor next to range i, a single-number range is inserted there,
		// which keeps the order.
		if (i == ranges.size() || ranges.get(i).start > n + 1)
		{
			ranges.add(i, new AckRange(n, n));
			return true;
		}
		AckRange r = ranges.get(i);
		if (n >= r.start && n <= r.end)
		{
			return false;
		}
		// The previous range ends before n - 1, so growing the start never needs a merge.
		if (n == r.start - 1)
		{
			r.start = n;
		}
		else
		{
			r.end = n;
			// A grown end may now touch the next range, and the two merge. For example, {1-3, 5-7}
			// plus 4 gives {1-7}.
			if (i + 1 < ranges.size() && ranges.get(i + 1).start == n + 1)
			{
				r.end = ranges.remove(i + 1).end;
			}
		}
		return true;
	}

	/** Removes the numbers the flat start/end pairs cover; returns what was removed as flat Long pairs. */
	public Vector removeRanges(long[] pairs)
	{
		Vector<Long> removed = new Vector<Long>();
		for (int p = 0; p + 1 < pairs.length; p += 2)
		{
			// A pair may be given high first.
			long from = Math.min(pairs[p], pairs[p + 1]);
			long to = Math.max(pairs[p], pairs[p + 1]);
			for (int i = 0; i < ranges.size(); i++)
			{
				AckRange r = ranges.get(i);
				long lo = Math.max(r.start, from);
				long hi = Math.min(r.end, to);
				if (lo > hi)
				{
					continue;
				}
				removed.add(lo);
				removed.add(hi);
				// Removing from the middle splits the range: {1-10} minus 4-6 leaves {1-3, 7-10}.
				if (lo > r.start && hi < r.end)
				{
					ranges.add(i + 1, new AckRange(hi + 1, r.end));
					r.end = lo - 1;
				}
				else if (lo > r.start)
				{
					r.end = lo - 1;
				}
				else if (hi < r.end)
				{
					r.start = hi + 1;
				}
				else
				{
					// i-- revisits the index the following range has moved into.
					ranges.remove(i--);
				}
			}
		}
		return removed;
	}

	/** The highest range, or null when the set is empty. */
	public AckRange firstRange()
	{
		// The list ascends, so the last range holds the highest numbers.
		return ranges.isEmpty() ? null : ranges.lastElement();
	}

	public boolean isEmpty()
	{
		return ranges.isEmpty();
	}

	/** The ranges, ascending. */
	public Vector ranges()
	{
		return ranges;
	}
}
