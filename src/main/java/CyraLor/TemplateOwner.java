package CyraLor;

/**
 * The owner of a packet template.
 */
public interface TemplateOwner
{
}
