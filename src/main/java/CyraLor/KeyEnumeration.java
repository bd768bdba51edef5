package CyraLor;

import java.util.Enumeration;

/**
 * An enumeration of the keys of a map or the items of a collection.
 */
public interface KeyEnumeration extends Enumeration
{
}
