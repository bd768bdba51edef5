package CyraLor;

import java.util.Hashtable;
import java.util.List;

/**
 * Unifying interface for all Template related classes.
 */
interface TemplateResolver extends TemplateNode
{
    /**
     * Reorders the given list of TemplateNodes.
     *
     * @param children Unordered template nodes.
     * @return Reordered template nodes.
     */
    List<TemplateNode> reorder(List<TemplateNode> children);

    /**
     * Evaluates a given call for this template in the context of the owner.
     */
    EvaluationResult evaluate(
        TemplateInstance call,
        TemplateInstance owner,
        int depth)
        throws Exception;

    /**
     * Return label for diagnostics.
     *
     * @return label for diagnostics.
     */
    String getLabel();

    /**
     * Returns a description of this object for error messages.
     *
     * @return Returns a description of this object for error messages.
     */
    String getDescription();

    /**
     * Tests the resolutions of the template.
     *
     * @param stateTable state table
     * @param resolutionTable resolution table
     * @return true if the template's resolutions are resolved.
     */
    boolean isResolved(
        Hashtable<String, TemplateState> stateTable,
        Hashtable<String, ResolutionEntry<ResolutionKey, TemplateInstance>> resolutionTable);

    /**
     * Instantiates resolved instances as children
     * of the given owner, based on the given state and resolution tables
     *
     * @param owner owner of the instances
     * @param stateTable state table
     * @param resolutionTable resolution table
     * @param depth The depth to set for any resolvers resolved during instantiation
     * @throws Exception
     */
    void resolveInto(
        TemplateInstance owner,
        int depth,
        Hashtable<String, TemplateState> stateTable,
        Hashtable<String, ResolutionEntry<ResolutionKey, TemplateInstance>> resolutionTable) throws Exception;

    /**
     * Resolves for the given state/resolution tables and returns a list of instances.
     *
     * @param context execution context
     * @param depth The depth to set for any resolvers resolved during instantiation
     * @param stateTable state table
     * @param resolutionTable resolution table
     * @return the resolved instances
     * @throws Exception
     */
    List<TemplateInstance> resolveList(
        ExecutionContext context,
        int depth,
        Hashtable<String, TemplateState> stateTable,
        Hashtable<String, ResolutionEntry<ResolutionKey, TemplateInstance>> resolutionTable) throws Exception;

    /**
     * Resets persisted state information.
     */
    void reset();

    /**
     * Sets the evaluation depth of this resolver.
     *
     * @param depth Depth of evaluation.
     */
    void setDepth(int depth);

    /**
     * Determines whether this resolver anticipates any children.
     *
     * @return True iff this resolver has children.
     */
    boolean hasChildren();
}
