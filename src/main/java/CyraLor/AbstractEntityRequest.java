/*
 * An EntityHandler-owning template node: the constructor registers the handler through
 * attachHandler and keeps it for getHandler, and createDescriptor builds the node's
 * FieldDescriptor from its hint, font and theme.
 */
package CyraLor;

public abstract class AbstractEntityRequest extends TemplateNodeBase implements TemplateNode, HandlerOwner {

  EntityHandler handler;

  public AbstractEntityRequest(String name, TemplateNode parent, EntityHandler handler) {
    super(name, parent);

    // The field is assigned only after attachHandler returns, so getHandler called during
    // attachHandler still yields null.
    attachHandler(handler);

    this.handler = handler;
  }

  @Override
  protected FieldDescriptor createDescriptor(int appearance, int iconIndex) {
    // A missing hint becomes an empty string, which is then passed in two argument positions.
    String hint = getHint();
    if (hint == null) {
      hint = "";
    }

    return new FieldDescriptor(appearance, "", "", hint, hint, getFont(), getTheme(),
        16,
        0,
        1,
        0,
        0,
        false,
        false,
        false,
        true,
        true,
        false,
        false,
        null,
        null,
        null
    );
  }

  @Override
  public EntityHandler getHandler() {
    return handler;
  }
}
