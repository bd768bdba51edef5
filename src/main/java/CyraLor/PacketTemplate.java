package CyraLor;

/**
 * Holds its owner along with default options and a fresh output sink.
 */
class PacketTemplate extends TemplateBase {

  private TemplateOwner owner;

  private TemplateOptions options = new TemplateOptions();
  private Sink output = new Sink();

  public PacketTemplate(Object arg0, Object arg1, TemplateOwner owner) {
    super(arg0, arg1);
    this.owner = owner;
  }

}
