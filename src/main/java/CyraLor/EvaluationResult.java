package CyraLor;

/**
 * What evaluating a template gave.
 */
public interface EvaluationResult
{
}
