/*
 * A KeyValueEntry that additionally stores the EntryContext supplied at construction.
 */
package CyraLor;

class ContextBoundEntry extends KeyValueEntry {
  private EntryContext context;

  public ContextBoundEntry(Object key, Object value, EntryContext context) {
    super(key, value);
    this.context = context;
  }
}
