package CyraLor;

/**
 * The resolution state of a template.
 */
public interface TemplateState
{
}
