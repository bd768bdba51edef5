/*
 * Contract for the environment a query runs in. It hands out the session, settings, transaction,
 * schema cache and query helpers, prepares and runs SQL, and exposes a string-keyed cache.
 * Evaluators such as the JSON functions use that cache to keep state across rows.
 */
package CyraLor;

import java.util.Hashtable;

public interface ExecutionContext
{
  Session getSession();


  ConnectionSettings getSettings();


  Transaction getTransaction();


  int getDepth();


  ResultCursor getResultCursor();


  SchemaCache getSchemaCache();


  PreparedQuery prepareStatement(String sql) throws Exception;


  TableName getTableName();


  QueryBuilder getQueryBuilder();


  RowWriter getRowWriter();


  Cursor openCursor(boolean forward);


  IndexList getIndexes(boolean unique);


  boolean isClosed();


  QueryParameters getParameters();


  boolean isDirty();


  boolean isAutoCommit();


  void setAutoCommit(boolean autoCommit);


  Hashtable<String, Object> getCache();


  void registerListener(String name, UpdateTransactionListener listener, TaskHandler handler);


  boolean checkExists(String table) throws Exception;


  void executeUpdate(String sql) throws Exception;


  boolean isValidName(String name);


  int getStatus(int what) throws Exception;


  void reset();


  void setTimeout(int seconds);


  boolean areEqual(SubQuery a, SubQuery b);
}
