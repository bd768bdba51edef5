/*
 * A CollectionHandler built on the generic handler base that adds no behaviour.
 */
package CyraLor;

class BaseCollectionAdapter extends GenericHandlerBase<HandlerRequest, Object, HandlerResponse> implements CollectionHandler
{
  public BaseCollectionAdapter(ApiMethod apiMethod)
  {
    super(apiMethod);
  }
}
