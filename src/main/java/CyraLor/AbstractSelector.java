package CyraLor;

import java.util.List;

/**
 * Base logic for node selection. Subclasses decide whether a node can match
 * and build the resulting axis iterator.
 */
abstract class AbstractSelector
{
   /**
    * The context in question
    */
   protected final SelectionContext context;

   /**
    * Whether we matched anything
    */
   private boolean matched;

   protected AbstractSelector(SelectionContext context, Scope scope, Schema schema, ExecutionContext options, boolean forward, boolean matched)
   {
      this.context = context;
      this.scope = scope;
      this.schema = schema;
      this.options = options;
      this.forward = forward;

      this.matched = matched;
      // The match result starts true only when not yet matched; once matched it is null.
      this.matchResult = matched ? null : Boolean.valueOf(true);
      this.matcher = options.getResultCursor();
      // Computed once at construction; changes to the cursor afterwards do not update it.
      this.scopeMatches = matcher.covers(scope);
   }
    boolean isMatched() {
        return matched;
    }

    Boolean getMatchResult() {
        return matchResult;
    }

    PathHint[] getPathHints() {
        return pathHints;
    }

    List<PathHint[]> getPathHintLists() {
        return pathHintLists;
    }
   /**
    * Test if can match node.
    *
    * @param node the current node
    * @param matched whether a match has already been found
    * @return {@code true} if can match
    * @see #markNoMatch()
    */
   protected abstract boolean canMatch(DocumentNode node, boolean matched);

   /**
    * Build the proper result for the given node.
    *
    * @param first node to be processed
    * @param node the original node
    * @param forward if {@code true} should select in forward direction otherwise select in reverse direction
    * @param matched whether a match has been found
    * @return an iterator representing evaluation of the axis from the
    *    given starting node
    */
   protected abstract AxisIterator buildResult(DocumentNode first, DocumentNode node, boolean forward, boolean matched) throws Exception;

   /**
    * Match state; cleared to null once a match was found
    */
   private Boolean matchResult;

   // Path hints; set by subclasses
   private PathHint[] pathHints;
   private List<PathHint[]> pathHintLists;

   /**
    * Attempt to perform a match at the given node, returning a resulting axis
    * iterator.
    *
    * @param currentNode the current node
    * @param resultNode the original node
    * @return null if there is no match, new axis on match
    */
   AxisIterator match(DocumentNode currentNode, DocumentNode resultNode) throws Exception
   {
      // A failed match leaves the state unchanged and returns null.
      if (!tryMatch(currentNode))
      {
         return null;
      }
      else
      {
         // Passes the matched flag as it stands after tryMatch, which is always true at this
         // point.
         return buildResult(currentNode, resultNode, forward, matched);
      }
   }

   /**
    * Marks the match state as not matched.
    */
   protected void markNoMatch()
   {
      matchResult = Boolean.FALSE;
   }

   /**
    * Sets the path hints. Invoked by subclasses.
    *
    * @param pathHints to propagate
    */
   protected void setPathHints(PathHint[] pathHints)
   {
      this.pathHints = pathHints;
   }

   protected void setPathHintLists(List<PathHint[]> pathHintLists) {
        this.pathHintLists = pathHintLists;
    }

   /**
    * Tries to perform a match at the given node, returning true on match
    *
    * @param node the node to match at
    * @return true on match
    */
   private boolean tryMatch(DocumentNode node)
   {
      if (!canMatch(node, matched))
      {
         return false;
      }

      // A node in context that holds the cursor's Where clause is rejected even if canMatch
      // passed.
      if (context.contains(matcher.getClause(ClauseKind.Where)))
         return false;

      // Success sets matched and clears the match result, so later canMatch calls see matched as
      // true.
      matched = true;
      matchResult = null;
      return true;
   }

   /**
    * Cursor used for matching
    */
   protected final NodeResultCursor matcher;

   /**
    * Whether the scope matches
    */
   protected final boolean scopeMatches;

   /**
    * The scope object
    */
   protected final Scope scope;

   /**
    * The schema object
    */
   protected final Schema schema;

   /**
    * The options being used
    */
   protected final ExecutionContext options;

   /**
    * Whether the axis is running in the forward direction or not
    */
   protected final boolean forward;
}
