/*
 * Runs a query with a map of optimized parameters and returns its result.
 */
package CyraLor;

import java.util.Map;

public interface ParamExecutable {

  public QueryExecutor.Result execute(Map optimizedParameters) throws Exception;

}
