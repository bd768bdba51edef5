package CyraLor;

import java.util.Hashtable;

/**
 * Per-query execution state handed to functions and operators, including session, transaction,
 * cache and statement helpers.
 */
public interface ExecutionContext
{
  Session getSession();


  ConnectionSettings getSettings();


  Transaction getTransaction();


  int getDepth();


  ResultCursor getResultCursor();


  SchemaCache getSchemaCache();


  PreparedQuery prepareStatement(String paramString) throws Exception;


  TableName getTableName();


  QueryBuilder getQueryBuilder();


  RowWriter getRowWriter();


  Cursor openCursor(boolean paramBoolean);


  IndexList getIndexes(boolean paramBoolean);


  boolean isClosed();


  QueryParameters getParameters();


  boolean isDirty();


  boolean isAutoCommit();


  void setAutoCommit(boolean paramBoolean);


  /**
   * The shared cache is keyed by string; functions store per-query state here across rows.
   */
  Hashtable<String, Object> getCache();


  void registerListener(String paramString, UpdateTransactionListener paramUpdateTransactionListener, TaskHandler paramTaskHandler);


  boolean checkExists(String paramString) throws Exception;


  void executeUpdate(String paramString) throws Exception;


  boolean isValidName(String paramString);


  /**
   * Throws Exception, so callers must handle or declare it.
   */
  int getStatus(int paramInt) throws Exception;


  void reset();


  void setTimeout(int paramInt);


  boolean areEqual(SubQuery paramSubQuery1, SubQuery paramSubQuery2);
}
