package CyraLor;

import java.util.ArrayList;
import java.util.List;

/**
 * One change of a sync block: its table (with catalog and schema when given as attributes), whether it is an upsert,
 * and the row before and after.
 */
public class SyncEntry
{
	/**
	 * Empty rather than null until a table is read; catalog and schema stay null when not given.
	 */
	public String table = "";
	public String catalog;
	public String schema;
	public boolean explicitTable;
	public boolean upsert;
	/**
	 * Both lists are final and filled in place.
	 */
	public final List<SyncValue> beforeValues = new ArrayList<SyncValue>();
	public final List<SyncValue> afterValues = new ArrayList<SyncValue>();
}
