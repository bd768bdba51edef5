package CyraLor;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Turns a JSON response body into records: one per element at the repeat path (/json stands for the document),
 * nested keys joined with '_' (owner.id becomes owner_id). An array makes its column hold one value per element; in
 * insights mode element k of an array (k of 1 or more) is named with its index instead (values_1_end_time).
 * Document-level paths of the column map (/json/paging/next) are copied into every record under their column
 * names. The records of one body share one name index.
 */
public class GraphResponseParser
{
	public static final int DEFAULT_MODE = 0;
	private static final ObjectMapper JSON = new ObjectMapper();

	private final OperationContext connection;
	private boolean insightsMode;
	private boolean flatten = true;
	private boolean preserveCase;
	private String subRepeatElement;
	private Hashtable aggregates = new Hashtable();
	private Hashtable columnMap = new Hashtable();
	private String repeatXpath = "/json";
	private String contentType;
	private final StringBuilder text = new StringBuilder();
	private List<Record> records = new ArrayList<Record>();

	public GraphResponseParser(OperationContext connection)
	{
		this.connection = connection;
	}

	/** The parser has one mode, DEFAULT_MODE. */
	public void setMode(int mode)
	{
		if (mode != DEFAULT_MODE)
		{
			throw new IllegalArgumentException("Unknown parser mode " + mode);
		}
	}

	public void setInsightsMode(boolean insightsMode)
	{
		this.insightsMode = insightsMode;
	}

	/** The parser never follows paging.next itself; the link reaches the caller through the column map. */
	public void setPagingEnabled(boolean pagingEnabled)
	{
		if (pagingEnabled)
		{
			throw new UnsupportedOperationException("The parser does not follow paging links.");
		}
	}

	public void setFlatten(boolean flatten)
	{
		this.flatten = flatten;
	}

	public void setPreserveCase(boolean preserveCase)
	{
		this.preserveCase = preserveCase;
	}

	public void setSubRepeatElement(String subRepeatElement)
	{
		this.subRepeatElement = subRepeatElement;
	}

	/** Paths (under the repeat element) whose JSON text is kept whole under the given column name. */
	public void setAggregates(Hashtable aggregates)
	{
		this.aggregates = aggregates;
	}

	public void setColumnMap(Hashtable columns, String repeatXpath, boolean documentPaths)
	{
		this.columnMap = columns;
		// A null repeat path means the whole document.
		this.repeatXpath = repeatXpath == null ? "/json" : repeatXpath;
	}

	public void setContentType(String contentType)
	{
		this.contentType = contentType;
	}

	public void write(char[] data, int offset, int count)
	{
		text.append(data, offset, count);
	}

	public List getRecords()
	{
		return records;
	}

	/** Parses the whole body written so far and hands each record to the connection. */
	public void flush() throws ConnectorException
	{
		parse(text.toString(), repeatXpath);
		for (Record r : records)
		{
			connection.deliver(r);
		}
	}

	public void parse(String body, String path) throws ConnectorException
	{
		// Each call replaces the records of the previous one; a blank body leaves none.
		records = new ArrayList<Record>();
		if (body == null || body.isBlank())
		{
			return;
		}
		// Checked only when a content type is known; "application/json; charset=utf-8" and
		// "text/javascript" both pass.
		if (contentType != null && !contentType.toLowerCase().contains("json") && !contentType.toLowerCase().contains("javascript"))
		{
			throw new ConnectorException("The response is not JSON: " + contentType);
		}
		JsonNode root;
		try
		{
			root = JSON.readTree(body);
		}
		catch (Exception e)
		{
			throw new ConnectorException("The response is not valid JSON: " + ConfigUtils.getMessage(e));
		}
		// One index for all records of this body, so a column name has the same position in each.
		HashMap<String, Integer> index = new HashMap<String, Integer>();
		// With path "/json/data", fields of an item have paths like "/json/data/owner", the keys
		// that aggregates are looked up by.
		String itemPath = "/json/" + String.join("/", segments(path));
		List<JsonNode> items = new ArrayList<JsonNode>();
		// An array at the path gives one item per element, an object gives one item, and a missing
		// or null node gives none.
		collect(at(root, path), items);
		for (JsonNode item : items)
		{
			if (subRepeatElement != null)
			{
				// Only the last segment of subRepeatElement is used, as a key of the item.
				String child = segments(subRepeatElement)[segments(subRepeatElement).length - 1];
				List<JsonNode> subItems = new ArrayList<JsonNode>();
				collect(item.get(child), subItems);
				for (JsonNode sub : subItems)
				{
					// One record per sub-item, each repeating the parent's fields; a parent with
					// no sub-items gives no record.
					Record r = new Record(index);
					// The child key is skipped here so that its fields come only from the
					// sub-item, prefixed with the child's name.
					flattenInto(r, "", itemPath, item, child);
					flattenInto(r, child, itemPath + "/" + child, sub, null);
					records.add(r);
				}
			}
			else
			{
				Record r = new Record(index);
				flattenInto(r, "", itemPath, item, null);
				records.add(r);
			}
		}
		// Runs after every record is built, so each record, sub-item records included, gets the
		// document-level value.
		for (Object key : columnMap.keySet())
		{
			JsonNode value = at(root, key.toString());
			// An object, an array or a missing path is not copied.
			if (value != null && value.isValueNode())
			{
				for (Record r : records)
				{
					r.set(columnMap.get(key).toString(), value.asText());
				}
			}
		}
	}

	private static String[] segments(String path)
	{
		// "/json/paging/next" gives [paging, next]; "/json" and "/json/" give no segments.
		String p = path.replaceAll("^/?json/?", "").replaceAll("/$", "");
		return p.isEmpty() ? new String[0] : p.split("/");
	}

	private static JsonNode at(JsonNode root, String path)
	{
		JsonNode node = root;
		for (String s : segments(path))
		{
			// A missing key makes the rest of the path null rather than throwing.
			node = node == null ? null : node.get(s);
		}
		return node;
	}

	private static void collect(JsonNode node, List<JsonNode> into)
	{
		if (node == null || node.isNull())
		{
			return;
		}
		if (node.isArray())
		{
			node.forEach(into::add);
		}
		else
		{
			into.add(node);
		}
	}

	private String name(String prefix, String key)
	{
		// Prefix "owner" and key "ID" give "owner_id" unless preserveCase is set.
		String n = prefix.isEmpty() ? key : prefix + "_" + key;
		return preserveCase ? n : n.toLowerCase();
	}

	private void flattenInto(Record r, String prefix, String path, JsonNode node, String skip)
	{
		if (node.isObject())
		{
			for (Iterator<Map.Entry<String, JsonNode>> it = node.fields(); it.hasNext();)
			{
				Map.Entry<String, JsonNode> field = it.next();
				if (field.getKey().equals(skip))
				{
					continue;
				}
				String column = name(prefix, field.getKey());
				String fieldPath = path + "/" + field.getKey();
				Object aggregate = aggregates.get(fieldPath);
				// An aggregate path keeps its JSON text under the aggregate's name; with flatten
				// off, any object or array keeps its JSON text under its own column name.
				if (aggregate != null || (!flatten && field.getValue().isContainerNode()))
				{
					r.set(aggregate != null ? aggregate.toString() : column, field.getValue().toString());
				}
				else
				{
					flattenInto(r, column, fieldPath, field.getValue(), null);
				}
			}
		}
		else if (node.isArray())
		{
			for (int k = 0; k < node.size(); k++)
			{
				// Outside insights mode every element shares the prefix, so add() gives the column
				// one value per element; in insights mode element 1 of values becomes values_1.
				flattenInto(r, insightsMode && k > 0 ? prefix + "_" + k : prefix, path, node.get(k), null);
			}
		}
		else if (!node.isNull())
		{
			// A JSON null adds nothing, so its column is missing rather than empty.
			r.add(prefix, node.asText());
		}
	}
}
