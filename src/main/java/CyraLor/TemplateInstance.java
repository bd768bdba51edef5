package CyraLor;

/**
 * A template applied to its arguments.
 */
public interface TemplateInstance
{
}
