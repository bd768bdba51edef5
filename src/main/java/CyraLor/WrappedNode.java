/*
 * Wraps a BaseNode so that acceptance checks go to the delegate while progress and event callbacks
 * are ignored. unwrap and clone both return this wrapper itself, not the delegate or a copy.
 */
package CyraLor;

/**
 * Node that reports itself as label@name:port and delegates acceptance checks to another node.
 */
final class WrappedNode extends BaseNode
{
    private final BaseNode delegate;
    private String name;
    private int port;

    public WrappedNode(String name, BaseNode delegate)
    {
        super(name, null);
        this.name = name;
        this.delegate = delegate;
    }

    /**
     * Changes only this class's name field, which toString and getEndpoint read; the name given to
     * the base constructor is not updated.
     */
    public void setName(String name)
    {
        this.name = name;
    }

    @Override
    public void onProgress(int progress)
    {
    }

    @Override
    public void onEvent(NodeRequest offset)
    {
    }

    @Override
    public boolean accepts(NodeRequest other)
        throws Exception
    {
        return delegate.accepts(other);
    }

    @Override
    public BaseNode unwrap()
    {
        return this;
    }

    @Override
    public String toString()
    {
        return getLabel() + "@" + name + ":" + port;
    }

    public String getEndpoint()
    {
        return name + ":" + port;
    }

    @Override
    public Object clone()
        throws CloneNotSupportedException
    {
        // Returns the same instance, so the "clone" and the original are one object.
        return unwrap();
    }
}
