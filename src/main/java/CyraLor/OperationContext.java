package CyraLor;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;

/**
 * The context of one script operation: the connection's settings, the table's script, the parsed statement, the
 * operation's inputs, and the rows it writes. A request run through execute gets a child context that holds the
 * request's parameters and hands each parsed record to the request's handler.
 */
public class OperationContext
{
	private final ConnectionSettings settings;
	private final RowSource rowSource;
	private final SqlSelect query;
	private final Record params;
	private final OperationContext parent;
	private final ResultHandler handler;
	private final Map<String, Object> attributes = new HashMap<String, Object>();
	private final Map<String, Object> state = new HashMap<String, Object>();
	private final List<Record> rows = new ArrayList<Record>();
	private Record outputRow = new Record();
	private Record current;

	/** The context of an operation: params holds the script's rsb:set values and the inputs. */
	public OperationContext(ConnectionSettings settings, RowSource rowSource, SqlSelect query, Record params)
	{
		this.settings = settings;
		this.rowSource = rowSource;
		this.query = query;
		this.params = params;
		this.parent = null;
		this.handler = null;
	}

	/**
	 * A child shares the parent's settings, row source and query, so setProperty through a child
	 * changes them for the parent too.
	 */
	private OperationContext(OperationContext parent, Record params, ResultHandler handler)
	{
		this.settings = parent.settings;
		this.rowSource = parent.rowSource;
		this.query = parent.query;
		this.params = params;
		this.parent = parent;
		this.handler = handler;
	}

	public ConnectionSettings getConnectionSettings()
	{
		return settings;
	}

	public RowSource getRowSource()
	{
		return rowSource;
	}

	public SqlSelect getQuery()
	{
		return query;
	}

	/** A parameter of this context, or else the connection setting of that name (names ignore case). */
	public String getParam(String name)
	{
		String value = params.get(name);
		// Falls back only when the parameter is null. An empty string in params hides the
		// connection setting.
		return value != null || settings == null ? value : settings.get(name);
	}

	public String getUrl()
	{
		return getParam("url");
	}

	/** The count of the array parameter name#1, name#2, ... */
	public int getCount(String arrayName)
	{
		int n = 0;
		// Counting stops at the first gap: with name#1 and name#3 set, the count is 1.
		while (params.get(arrayName + "#" + (n + 1)) != null)
		{
			n++;
		}
		return n;
	}

	public String getElement(String arrayName, int i)
	{
		// i is 0-based while the names are 1-based: i = 0 reads name#1.
		return params.get(arrayName + "#" + (i + 1));
	}

	public Object getAttribute(String name)
	{
		return attributes.get(name);
	}

	public void setAttribute(String name, Object value)
	{
		attributes.put(name, value);
	}

	/** An input or script value of this operation. */
	public String getString(String name)
	{
		// Unlike getParam, this does not fall back to the connection settings.
		return params.get(name);
	}

	public String getValue(String name)
	{
		return params.get(name);
	}

	public Record getParams()
	{
		return params;
	}

	/** State kept across the requests of one operation. */
	public Map<String, Object> getState()
	{
		return state;
	}

	public Record createRecord()
	{
		return new Record();
	}

	/** Sets a column of the row being written. */
	public void setValue(String column, String value)
	{
		outputRow.set(column, value);
	}

	public Record getOutputRow()
	{
		return outputRow;
	}

	public OperationContext getWriter()
	{
		return this;
	}

	/** Starts the row being written with these column names. */
	public void write(String[] columns)
	{
		// Starts a new record, so values set earlier through setValue or put are dropped.
		outputRow = new Record();
		for (String c : columns)
		{
			outputRow.set(c, null);
		}
	}

	/** Gives the row being written its values, in the order of its columns. */
	public void write(Vector values)
	{
		// The vector is copied, so the caller's later changes don't reach the row.
		outputRow.setValues(new Vector(values));
	}

	/** Adds the row being written to the operation's rows and starts a new one. */
	public void commitRow()
	{
		rows.add(outputRow);
		// A new record replaces the committed one, so later writes leave it unchanged.
		outputRow = new Record();
	}

	/** Adds the record being handled to the operation's rows as it is. */
	public void finish()
	{
		if (current != null)
		{
			rows.add(current);
			// Cleared, so a second finish adds nothing.
			current = null;
		}
	}

	public List<Record> getRows()
	{
		return rows;
	}

	/** A record of this context's parameters with the base URL of its requests (baseurl). */
	public Record getConfig()
	{
		Record config = new Record();
		for (String name : params.getColumns())
		{
			config.set(name, params.get(name));
		}
		// Set last, so it replaces any baseurl parameter.
		config.set("baseurl", GraphRequestBase.baseUrl(this));
		return config;
	}

	public ConnectionSettings getSettings()
	{
		return settings;
	}

	/** Changes a setting of the connection, so the requests that follow use it. */
	public void setProperty(String name, String value)
	{
		settings.set(name, value);
	}

	/** Writes the connection's OAuth tokens to OAuthSettingsLocation, when it is set. */
	public void save() throws ConnectorException
	{
		settings.saveOAuthSettings();
	}

	/** Sets an output value of the operation. */
	public void put(String name, String value)
	{
		outputRow.set(name, value);
	}

	/** Writes the output values as the operation's row. */
	public void complete()
	{
		commitRow();
	}

	/** Runs a request and returns the records it yields. */
	public Record[] executePaged(GraphPagedRequest request, Record requestParams) throws ConnectorException
	{
		java.util.List<Record> records = new ArrayList<Record>();
		// The child's handler collects every delivered record in order.
		request.authenticate(new OperationContext(this, requestParams, new ResultHandler()
		{
			@Override
			public void readRows(Record record)
			{
				records.add(record);
			}
		}));
		return records.toArray(new Record[0]);
	}

	/** Runs a request with these parameters; each record it yields goes to the handler. */
	public void execute(GraphPagedRequest request, Record requestParams, ResultHandler resultHandler) throws ConnectorException
	{
		request.authenticate(new OperationContext(this, requestParams, resultHandler));
	}

	/**
	 * Hands a parsed record to this request's handler; it is the record finish adds. A mirror column the record
	 * lacks takes the value the WHERE clause gives it.
	 */
	public void deliver(Record record) throws ConnectorException
	{
		// The row source is optional. With none, no mirror column is filled.
		for (Property column : rowSource == null ? java.util.List.<Property>of() : rowSource.getProperties())
		{
			if ("true".equalsIgnoreCase(column.getAttribute("other:mirror")) && record.get(column.getName()) == null)
			{
				// A value is set only when the WHERE clause yields one. Otherwise the mirror
				// column stays absent.
				String value = ConnectionStringParser.extractFilterValue(query.getWhereClause(), column.getName());
				if (value != null)
				{
					record.set(column.getName(), value);
				}
			}
		}
		// Works only on a child made by execute or executePaged, since parent is null on a root
		// context. It is set before the handler runs, so the parent's finish adds this record.
		parent.current = record;
		handler.handleResponse(record);
	}
}
