package CyraLor;

/**
 * Base of the handlers typed by their request (A), an extra value (B) and their result (C); the source of the
 * requests is a processor or an API method.
 */
public class GenericHandlerBase<A, B, C>
{
	/**
	 * Either a RequestProcessor or an ApiMethod, by the constructor used; check its type before
	 * casting.
	 */
	protected final Object source;

	public GenericHandlerBase(RequestProcessor processor)
	{
		this.source = processor;
	}

	public GenericHandlerBase(ApiMethod method)
	{
		this.source = method;
	}
}
