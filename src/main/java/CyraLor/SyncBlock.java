package CyraLor;

import java.util.ArrayList;
import java.util.List;

/**
 * The changes of one sync element; current is the one being read.
 */
public class SyncBlock
{
	/**
	 * createEntry does not set this; it is set apart from the list.
	 */
	public SyncEntry current;
	private final List<SyncEntry> entries = new ArrayList<SyncEntry>();

	/** Starts a new entry, kept in the block. */
	public SyncEntry createEntry()
	{
		SyncEntry entry = new SyncEntry();
		// Entries stay in the order they were created.
		entries.add(entry);
		return entry;
	}

	public List<SyncEntry> getEntries()
	{
		return entries;
	}
}
