package CyraLor;

/**
 * Request handler with fixed request context and result types.
 */
class TypedRequestHandler extends GenericHandlerBase<RequestContext, Object, RequestResult> implements HandlerMarker
{
    /**
     * Creates a new handler using the given request processor.
     *
     * @param req The request processor to use for this handler.
     */
    public TypedRequestHandler(RequestProcessor req)
    {
        // Fixes the generic types to RequestContext, Object and RequestResult.
        super(req);
    }
}
