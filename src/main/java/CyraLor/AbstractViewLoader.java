package CyraLor;

import java.util.Map;
import java.util.TreeMap;

/**
 * Loads the named views of a connection: their names and their SELECT texts, looked up by name ignoring case.
 */
public abstract class AbstractViewLoader
{
	protected final SettingsProvider settings;
	protected boolean enabled;
	protected String[] viewNames;
	protected String[] viewDefinitions;
	private final Map<String, Integer> index = new TreeMap<String, Integer>(String.CASE_INSENSITIVE_ORDER);

	protected AbstractViewLoader(SettingsProvider settings)
	{
		this.settings = settings;
	}

	protected abstract void loadViewNames() throws Exception;

	/** Whether the view of the index is offered to a connector for a query. */
	protected abstract boolean accepts(int index, String connector, Filter queryOptions) throws Exception;

	/** Indexes the loaded names. */
	protected void indexViews()
	{
		index.clear();
		for (int i = 0; i < viewNames.length; i++)
		{
			// Names differing only in case share one key, so the later index wins.
			index.put(viewNames[i], i);
		}
	}

	/** The names of the views; none when the loader is not enabled. */
	public String[] getViewNames() throws Exception
	{
		if (!enabled)
		{
			return new String[0];
		}
		// The names are loaded again on every call.
		loadViewNames();
		return viewNames;
	}

	/** The SELECT text of the view, or null when there is no such view. */
	public String getViewDefinition(String name) throws Exception
	{
		// Loads the names first; the index built by indexViews gives positions that also index
		// viewDefinitions.
		getViewNames();
		Integer i = index.get(name);
		return i == null ? null : viewDefinitions[i];
	}
}
