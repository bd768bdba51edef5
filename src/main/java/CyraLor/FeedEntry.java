package CyraLor;

/**
 * An entry of a feed.
 */
public class FeedEntry
{
}
