/*
 * A FeedEntry subtype that declares no members of its own.
 */
package CyraLor;

class BasicEntry extends FeedEntry
{
}
