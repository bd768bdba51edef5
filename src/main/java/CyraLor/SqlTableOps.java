/*
 * Static helpers for table DDL and column metadata over a DbConnection: an existence check through
 * the column catalog, DROP and RENAME statements built with SqlBuilder, and conversion of a column
 * Property into a ColumnInfo. Statements are prepared and executed directly. Their result and
 * statement are closed afterwards with close errors ignored, so an execution failure still reaches
 * the caller.
 */
package CyraLor;

public class SqlTableOps
{
  /**
   * Filled lazily by getSqlBuilder, which only dropTable calls.
   */
  public static SqlBuilder sqlBuilder = null;


  public static boolean tableExists(DbConnection db, TableName objName)
  {
    try
    {
      // A table counts as existing when the catalog lists at least one column for it.
      Property[] pr = db.getColumns(objName.getCatalog(), objName.getSchema(), objName.getName(), (String) null);
      if (pr == null || pr.length == 0)
      {
        return false;
      }
    }
    catch (Exception ex)
    {
      // Any metadata failure is reported as a missing table rather than thrown.
      return false;
    }
    return true;
  }


  public static void dropTable(DbConnection db, TableName objName, boolean useCache) throws Exception
  {
    DbStatement st = null;
    DbResult rs = null;
    // With useCache true, a missing table is skipped without error; with false the DROP always
    // runs and its failure is thrown.
    if (useCache && !tableExists(db, objName))
    {
      return;
    }
    try
    {
      String sql = "DROP TABLE " + getSqlBuilder().formatTableName(objName);
      st = db.prepare(new SqlCommand(RequestHandle.create(sql), 1));
      rs = db.execute(st, null, 2);
    }
    finally
    {
      // The result is closed before the statement that produced it.
      if (rs != null)
      {
        try
        {
          rs.close();
        }
        catch (Exception ex)
        {
        }
      }
      if (st != null)
      {
        try
        {
          st.close();
        }
        catch (Exception ex)
        {
        }
      }
    }
  }


  public static void renameTable(DbConnection db, TableName objFrom, TableName objTo) throws Exception
  {
    SqlBuilder sql = SqlBuilder.getInstance();
    RenameTableStatement ddl = new RenameTableStatement(null);
    ddl.setTable(objFrom);
    // Only the name part of objTo is used; its catalog and schema are not applied to the new name.
    ddl.setNewName(new Identifier(objTo.getName()));
    DbStatement st = null;
    DbResult rs = null;
    try
    {
      st = db.prepare(new SqlCommand(RequestHandle.create(sql.buildStatement(ddl)), 1));
      rs = db.execute(st, null, 0);
    }
    finally
    {
      if (rs != null)
      {
        try
        {
          rs.close();
        }
        catch (Exception ex)
        {
        }
      }
      if (st != null)
      {
        try
        {
          st.close();
        }
        catch (Exception ex)
        {
        }
      }
    }
  }


  public static ColumnInfo toColumnInfo(Property col) throws ConnectorException
  {
    ColumnInfo ci = new ColumnInfo();
    boolean isUnsignedBool = ConfigUtils.toBoolean(col.getAttribute("IsUnsigned"), false);
    int colType = SqlTypes.fromTypeName(col.getTypeName(), isUnsignedBool);
    // The label is preferred over the raw name when one is set.
    ci.name = col.getLabel() == null ? col.getName() : col.getLabel();
    ci.typeName = SqlTypes.getTypeName(colType);
    ci.nullable = col.isNullable();
    ci.autoIncrement = col.isAutoIncrement();
    // Key status is not taken from the column metadata and is always false here.
    ci.key = false;
    // numeric types report precision, date/time types their scale, all others their length
    switch (colType)
    {
      case -6:
      case -5:
      case 3:
      case 4:
      case 5:
      case 6:
      case 8:
        ci.size = col.getPrecision() + "";
        break;
      case 91:
      case 92:
      case 93:
      case 132183:
        ci.size = col.getScale() + "";
        break;
      default:
        ci.size = col.getLength() + "";
        break;
    }
    // Scale is reported for every type, whichever value went into size.
    int maxLen = col.getScale();
    ci.scale = maxLen + "";
    return ci;
  }


  private static SqlBuilder getSqlBuilder() throws Exception
  {
    // Fetched on first use and reused afterwards.
    if (sqlBuilder == null)
    {
      sqlBuilder = SqlBuilder.getInstance();
    }
    return sqlBuilder;
  }
}
