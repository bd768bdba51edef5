package CyraLor;

/**
 * A node of a template tree.
 */
public interface TemplateNode
{
}
