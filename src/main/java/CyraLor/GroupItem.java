package CyraLor;

/**
 * An item of an ItemGroup.
 */
public interface GroupItem
{
}
