/*
 * Supplies query-engine settings taken from one ConnectionConfig, all fixed in the constructor.
 * Case sensitivity comes from the QueryEngineMode property, and a default VARCHAR column size is
 * resolved once. Source and target schemas are wrapped as the left and right schema sources, and
 * names are resolved against the target schema with the same case rule. getOption answers
 * defaultcolumnsize itself and passes every other name to the base class.
 */
package CyraLor;

import java.sql.Types;

public class QueryEngineConfig extends EngineContext
{
    private final ConnectionConfig config;
    private final NameResolver index;
    private final SchemaSource leftSource;
    private final SchemaSource rightSource;
    private final boolean caseSensitive;
    private final int defaultColumnSize;

    public QueryEngineConfig(ConnectionConfig config)
    {
        this.config = config;
        // Only the value CaseSensitive, compared ignoring case, turns case sensitivity on; a
        // missing or other value leaves it off.
        if (ConfigUtils.equalsIgnoreCase(this.config.getProperty("QueryEngineMode"), "CaseSensitive"))
        {
            caseSensitive = true;
        }
        else
        {
            caseSensitive = false;
        }
        // Uses the first element of the sizes that resolve returns for VARCHAR.
        defaultColumnSize = ColumnSizes.resolve(this.config, Types.VARCHAR, null, null, false)[0];
        leftSource = new SchemaSource(config.getSourceSchema());
        rightSource = new SchemaSource(config.getTargetSchema());
        // The resolver is given the same case flag, so name lookups follow the QueryEngineMode
        // setting.
        index = new SchemaNameResolver(config.getTargetSchema(), caseSensitive);
    }

    @Override
    public boolean isCaseSensitive()
    {
        return caseSensitive;
    }

    @Override
    public Object getOption(String name) throws Exception
    {
        // The option name is matched ignoring case, so "DefaultColumnSize" also returns the stored
        // size.
        if (ConfigUtils.equalsIgnoreCase("defaultcolumnsize", name))
        {
            return defaultColumnSize;
        }
        else
        {
            return super.getOption(name);
        }
    }

    @Override
    public EngineConfig getConfig()
    {
        return config;
    }

    @Override
    public NameResolver getIndex()
    {
        return index;
    }

    @Override
    public SourceProvider getLeft()
    {
        return leftSource;
    }

    @Override
    public SourceProvider getRight()
    {
        return rightSource;
    }

    @Override
    public Catalog getCatalog()
    {
        return config.getCatalog();
    }

}
