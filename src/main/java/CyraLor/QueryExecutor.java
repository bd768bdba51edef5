package CyraLor;

import java.util.List;

/**
 * Runs queries of the engine.
 */
public final class QueryExecutor
{
	private QueryExecutor()
	{
	}

	/** The outcome of a run: its rows, or the count it changed. */
	public static class Result
	{
		public final List<Record> rows;
		/**
		 * Both fields are kept as given, and nothing here says which one applies.
		 */
		public final int updateCount;

		public Result(List<Record> rows, int updateCount)
		{
			this.rows = rows;
			this.updateCount = updateCount;
		}
	}
}
