package CyraLor;

/**
 * The options of a template.
 */
public class TemplateOptions
{
}
