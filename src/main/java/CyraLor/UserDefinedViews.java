/*
 * Loads a JSON views file once, when constructed, and then answers view names and view queries
 * from the parsed tree. A file that cannot be read or parsed fails construction with a
 * ConnectorException carrying the path.
 */
package CyraLor;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * The views of the UserDefinedViews setting: a JSON file of the form {"ViewName": {"query": "SELECT ..."}, ...}.
 */
public class UserDefinedViews
{
	private final JsonNode views;

	public UserDefinedViews(String path) throws ConnectorException
	{
		try
		{
			views = new ObjectMapper().readTree(new File(path));
		}
		catch (Exception e)
		{
			throw new ConnectorException("The UserDefinedViews file " + path + " could not be read: " + ConfigUtils.getMessage(e));
		}
	}

	public List<String> listViews()
	{
		List<String> names = new ArrayList<String>();
		// Names come back in the order the top-level object lists them.
		for (Iterator<String> it = views.fieldNames(); it.hasNext();)
		{
			names.add(it.next());
		}
		return names;
	}

	public String getView(String name)
	{
		// path never returns null, so a missing view, or a view without "query", ends as a missing
		// node and gives null.
		JsonNode query = views.path(name).path("query");
		return query.isMissingNode() ? null : query.asText();
	}
}
