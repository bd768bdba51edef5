/*
 * Extends TreeItem with apply, a single child and addChild.
 */
package CyraLor;

public interface TreeNode extends TreeItem
{
    void apply();

    TreeItem getChild();

    void addChild(TreeItem child);

    @Override
    int hashCode();

    @Override
    int size();
}
