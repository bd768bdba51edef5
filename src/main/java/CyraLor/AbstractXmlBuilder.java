/*
 * Exposes a parsed XML document as named configuration properties. setContent parses incoming text
 * into the working document, and processCommand maps names such as XPath, XText and XChildName
 * onto reads and moves of that document's current node. The getters all delegate to the working
 * document, so what they return depends on the path last set by setPath, appendIndexedPath or
 * matchesPath. Each reset or ResetBuilderAndParser command re-initialises both documents and
 * clears the number scanner.
 */
package CyraLor;

import java.util.Vector;

public abstract class AbstractXmlBuilder extends ComponentBase
{
  /**
   * Reused scratch buffer that turns the current node's text into int or long values; it is
   * cleared on every reset.
   */
  private Sink numberScanner = new Sink();
  /**
   * Reset and kept in DOM mode alongside the working document; nothing in this class reads it
   * beyond resetting it.
   */
  protected XmlDocument baseDocument;
  protected XmlDocument document;
  protected boolean preserveWhitespace;

  public AbstractXmlBuilder(Object context, Object connectorContext)
  {
    super(context, connectorContext);
    // Both documents must exist before resetDocument runs, since it reconfigures each of them.
    this.baseDocument = new XmlDocument(context, connectorContext);
    this.document = new XmlDocument(context, connectorContext);
    resetDocument();
    // This is set after the reset, so the first initDocument used the field's default of false
    // anyway; a new value takes effect only on the next initDocument.
    this.preserveWhitespace = false;
  }

  protected void resetDocument()
  {
    initBaseDocument();
    initDocument();
    this.numberScanner.clear();
  }

  public Vector getChildren()
  {
    return this.document.getChildren();
  }

  public int getChildCount()
  {
    return this.document.getChildCount();
  }

  public String getElement()
  {
    return this.document.getElement();
  }

  public String getParent()
  {
    return this.document.getParent();
  }

  public String getPath()
  {
    return this.document.getPath();
  }

  public void setPath(String value)
  {
    this.document.setPath(value);
  }

  public String getSubTree()
  {
    return this.document.getSubTree();
  }

  public String getText()
  {
    return this.document.getText();
  }

  @Override
  public void reset()
  {
    // The base reset runs first, then both documents are rebuilt so no parsed content survives.
    super.reset();
    resetDocument();
  }

  @Override
  protected String processCommand(ConfigQuery command) throws ProtocolException
  {
    if (command.isName("XChildCount"))
    {
      // A set request for a read-only property is accepted and ignored, returning an empty string.
      return command.isGet() ? "" + getChildCount() : "";
    }
    if (command.isName("XChildName"))
    {
      if (command.isGet())
      {
        int index = command.getIndex();
        // An index outside 0 to count-1, for example 3 when there are three children, yields an
        // empty string rather than an exception.
        if (index >= 0 && index < getChildCount())
        {
          return ((XmlNode)getChildren().get(index)).getName();
        }
        return "";
      }
      return "";
    }
    if (command.isName("XChildXText"))
    {
      if (command.isGet())
      {
        int index = command.getIndex();
        if (index >= 0 && index < getChildCount())
        {
          return ((XmlNode)getChildren().get(index)).getText();
        }
        return "";
      }
      return "";
    }
    if (command.isName("XElement"))
    {
      return command.isGet() ? getElement() : "";
    }
    if (command.isName("XParent"))
    {
      return command.isGet() ? getParent() : "";
    }
    if (command.isName("XPath"))
    {
      if (command.isGet())
      {
        return getPath();
      }
      // Setting XPath moves the current node; later XText, XElement and child queries read
      // relative to it.
      setPath(command.getValue());
      return "";
    }
    if (command.isName("XSubTree"))
    {
      return command.isGet() ? getSubTree() : "";
    }
    if (command.isName("XText"))
    {
      return command.isGet() ? getText() : "";
    }
    if (command.isName("XMLPreserveWhitespace"))
    {
      if (command.isGet())
      {
        return this.preserveWhitespace ? "True" : "False";
      }
      // The value is only stored here; the parser picks it up when initDocument next runs, which
      // happens on the next setContent.
      this.preserveWhitespace = command.getBooleanValue();
      return "";
    }
    if (command.isName("ResetBuilderAndParser"))
    {
      resetDocument();
      return "";
    }
    // Names not handled here go to the base class.
    return super.processCommand(command);
  }


  @Override
  protected void setContent(Sink text)
  {
    // The document is rebuilt before each parse, so content from an earlier call never mixes with
    // the new input; empty text leaves the document empty.
    initDocument();
    if (text.length() == 0)
    {
      return;
    }
    this.document.setInput(text.getData());
    this.document.parse();
  }

  void initBaseDocument()
  {
    this.baseDocument.reset();
    this.baseDocument.setBuildDom(true);
  }

  void initDocument()
  {
    this.document.reset();
    this.document.setBuildDom(true);
    // Each option is passed as a name=value string; the whitespace option mirrors the field's
    // value at this moment.
    this.document.config("StringProcessingOptions=1");
    if (this.preserveWhitespace)
    {
      this.document.config("PreserveWhitespace=true");
    }
    else
    {
      this.document.config("PreserveWhitespace=false");
    }
    this.document.config("ResolveXPathOnSet=False");
  }

  boolean isTextTrue()
  {
    // True only when compareText reports the current node text equal to "true".
    return (compareText("true", getText()) == 0);
  }

  int getIntValue()
  {
    // Both number readers parse the text of the current node, so the path must already point at
    // the wanted element.
    this.numberScanner.setText(getText());
    return this.numberScanner.toInt();
  }

  long getLongValue()
  {
    this.numberScanner.setText(getText());
    return this.numberScanner.toLong();
  }

  void appendIndexedPath(String prefix, int index, String suffix)
  {
    // For example, prefix /a, index 2 and suffix /b set the path /a/[2]/b.
    setPath(prefix + "/[" + index + "]" + suffix);
  }

  boolean documentContains(String content)
  {
    return this.document.exists(content);
  }

  // reads the text at the given path, then restores the previous path
  boolean readValue(String path, Sink value)
  {
    String originalPath = this.document.getPath();
    // When the path cannot be set, false is returned and value is left untouched.
    if (!matchesPath(path))
    {
      return false;
    }
    value.setText(this.document.getText());
    this.document.setPath(originalPath);
    return true;
  }

  boolean matchesPath(String pattern)
  {
    // readValue relies on a successful trySetPath leaving the document positioned at the pattern.
    return this.document.trySetPath(pattern);
  }

  boolean matchesJoinedPath(String prefix, String pattern)
  {
    return matchesPath(prefix + pattern);
  }
}
