/*
 * Function expression whose first argument gets special handling when it is a sub-query. That
 * argument's JSON text is loaded into a JsonParser once per row. The parser is kept in a
 * StateEntry stored in the execution context's cache under a key built from the sub-query's source
 * tokens, so repeated evaluations within one row reuse it. All other arguments go to the base
 * evaluation unchanged.
 */
package CyraLor;

import java.util.Hashtable;

class JsonAggregateFunction extends FunctionExpression {
    public static final String[] JSON_FUNCTIONS = {"JSON_EXTRACT", "JSON_COUNT", "JSON_SUM", "JSON_MIN", "JSON_MAX"};


    public JsonAggregateFunction(ArgumentList args, String name, ParseNode parent, SourceLine line, SourceColumn col) {
        super(args, parent, name, line, col);
    }


    // The first argument of a sub-query is parsed once per row and the parser is cached in the query context.
    @Override
    protected Object evaluateArgument(int idx, RowContext subQuery, Expression queryExpr, boolean aggregators) throws Exception {
        if (idx == 0 && queryExpr instanceof SubQuery) {
            StateEntry state = this.getOrCreateState((SubQuery) queryExpr);
            // The row number acts as the cache tag: for the same row the stored parser is returned
            // without evaluating the argument again.
            int rowNumber = subQuery.getRowNumber();
            if (!state.matchesState(rowNumber)) {
                String jsonText = (String) super.evaluateArgument(idx, subQuery, queryExpr, aggregators);
                // A null JSON value returns SQL NULL and leaves the cached state unchanged, so the
                // next call for this row evaluates the argument again.
                if (NullValues.isNull(jsonText)) {
                    return SqlConstants.NULL;
                }

                state.initialize(rowNumber, jsonText);
            }

            // The returned parser has its input set, but initialize does not call parse on it.
            return state.parser;
        } else {
            return super.evaluateArgument(idx, subQuery, queryExpr, aggregators);
        }
    }


    private StateEntry getOrCreateState(SubQuery queryExpr) throws Exception {
        Hashtable cache = this.getContext().getCache();
        // Two sub-queries with the same token range share one entry.
        String key = buildStateKey(queryExpr);
        StateEntry entry;
        if (cache.containsKey(key)) {
            entry = (StateEntry) cache.get(key);
        } else {
            entry = new StateEntry();
            cache.put(key, entry);
        }

        return entry;
    }


    private static String buildStateKey(SubQuery queryExpr) throws Exception {
        TokenRange keyHolder = new TokenRange(queryExpr.getStart(), queryExpr.getStop());
        SqlNodeList containerList = new SqlNodeList<TokenRange>();
        containerList.add(keyHolder);
        // The token range is formatted to text through the SQL builder and used as the string key.
        String serialized = SqlBuilder.getInstance().formatList(containerList);
        return "JSONCoreFunc:QueryContextStateStoreKey:" + serialized;
    }

    class StateEntry {
        public JsonParser parser;
        /**
         * Starts at -1, before any row has been loaded.
         */
        private int stateId = -1;

        public void initialize(int num, String data) {
            // The parser is created once and reset on later rows, then reconfigured on every row.
            if (parser == null) {
                this.parser = new JsonParser(null);
            } else {
                this.parser.reset();
            }

            this.parser.setBuildDom(true);
            this.parser.config("CacheContent=False");
            this.parser.config("FireEventsOnBrackets=True");
            this.parser.config("StringProcessingOptions=1");
            this.parser.setInput(data);
            this.stateId = num;
        }

        public boolean matchesState(int num) {
            return this.stateId == num;
        }
    }
}
