/*
 * Template base tied to a context, settings and owner, with its own new options and output sink.
 */
package CyraLor;

class PacketTemplate extends TemplateBase {

  private TemplateOwner owner;

  private TemplateOptions options = new TemplateOptions();
  private Sink output = new Sink();

  public PacketTemplate(Object context, Object settings, TemplateOwner owner) {
    super(context, settings);
    this.owner = owner;
  }

}
