/*
 * Mutable holder with one public HeldObject field.
 */
package CyraLor;

final class ValueHolder {

  public HeldObject value;

}
