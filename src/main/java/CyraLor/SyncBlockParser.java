/*
 * Turns an XML text of sync blocks into SyncBlock objects by reacting to events from an XmlReader
 * that getResults drives. Each sync element starts a block. A before element always opens a new
 * entry, while an after element reuses the entry its before opened or creates one. Inside them one
 * table element names the table, its attributes become column values, and each child element
 * becomes one value with its text and type attribute. The first error is stored so that later
 * events are ignored, and getResults throws it after parsing.
 */
package CyraLor;

import java.util.ArrayList;
import java.util.List;

public class SyncBlockParser implements XmlEventHandler
{
  // 0 = outside a block, 1 = in <before>, 2 = in <after>, 3 = in a table element, 4 = in <sync>
  private int state;
  private String input = null;
  private XmlReader xmlReader;
  private List<SyncBlock> results = new ArrayList<>();
  /**
   * Block that receives entries; null outside a sync element.
   */
  private SyncBlock currentResult = null;
  private String currentName = "";
  /**
   * Text of the current column element; set to null at each end tag so text never carries into the
   * next column.
   */
  private StringBuilder textBuffer;
  private String currentType = "";
  /**
   * First error found; the element handlers do nothing once it is set.
   */
  private Exception error;
  /**
   * Either the before list or the after list of the current entry, chosen when the table element
   * starts.
   */
  private List<SyncValue> currentRows;


  public SyncBlockParser(String input)
  {
    this.xmlReader = new XmlReader(this, new Object());
    this.xmlReader.reset();
    // The reader is configured once here; each getResults call parses the stored input again.
    this.xmlReader.config("CacheContent=false");
    this.state = 0;
    this.input = input;
    this.textBuffer = new StringBuilder();
  }


  public SyncBlock[] getResults() throws Exception
  {
    // Parsing fires the event methods below while parse runs, so results and error are complete
    // when it returns.
    this.xmlReader.parse(this.input);
    if (this.error != null)
    {
      throw this.error;
    }
    return this.results.toArray(new SyncBlock[0]);
  }


  @Override
public void onCharacters(String cdata)
  {
    // Only text inside a column element is kept, and text elsewhere, including between columns, is
    // dropped; each chunk is decoded and appended to what that element already has.
    if (this.state == 3)
    {
      if (this.textBuffer == null)
      {
        this.textBuffer = new StringBuilder();
      }
      this.textBuffer.append(ConfigUtils.decode(cdata));
    }
  }


  @Override
public void onComment(String comment)
  {
  }


  @Override
public void onIgnorableWhitespace(String text)
  {
  }


  @Override
public void onError(int major, String minor)
  {
  }


  @Override
public void onEvalEntity(String entity, String[] value)
  {
  }


  @Override
public void onDocType(String internalSubset)
  {
  }


  @Override
public void onMeta(String targetData)
  {
  }


  @Override
public void onProcessingInstruction(String target)
  {
  }


  @Override
public void onSpecialSection(String name, String value)
  {
  }


  @Override
public void onPrefixMapping(String prefix, String uri)
  {
  }


  @Override
public void onEndElement(String namespaceURI, String localName, String rawName, boolean cdata)
  {
    if (this.error != null)
    {
      return;
    }
    String elementName = stripNamespace(localName);
    // Closing the current column adds one value; a column with no text gets an empty string.
    if (this.state == 3 && elementName.equalsIgnoreCase(this.currentName))
    {
      if (this.currentRows != null)
      {
        this.currentRows.add(new SyncValue(this.currentName, this.textBuffer == null ? "" : this.textBuffer.toString(), this.currentType));
      }
    }
    else if (elementName.equalsIgnoreCase("after"))
    {
      if (this.currentResult != null)
      {
        // Clearing the entry makes a following after element start a fresh entry, while a table
        // element before that raises the pairing error.
        this.currentResult.current = null;
      }
      this.state = 2;
    }
    else if (elementName.equalsIgnoreCase("before"))
    {
      // Back to state 1, so the entry stays current for the following after element.
      this.state = 1;
    }
    else if (elementName.equalsIgnoreCase("sync"))
    {
      // Leaving a block drops both references; elements outside any block are then ignored in
      // state 0.
      this.currentResult = null;
      this.currentRows = null;
      this.state = 0;
    }
    this.textBuffer = null;
  }


  private static String stripNamespace(String t)
  {
    String str = t;
    int ind;
    // For example, ns:after becomes after; only the text after the first colon is kept.
    if ((ind = str.indexOf(':')) > -1)
    {
      str = t.substring(ind + 1);
    }
    return str;
  }


  private static String identity(String text)
  {
    return text;
  }


  @Override
public void onStartElement(String namespaceURI, String localName, String rawName, boolean cdata)
  {
    if (this.error != null)
    {
      return;
    }
    String elementName = stripNamespace(localName);
    if (elementName.equalsIgnoreCase("after"))
    {
      // An after element that follows its before keeps the same entry, pairing the two value sets.
      if (this.currentResult.current == null)
      {
        this.currentResult.current = this.currentResult.createEntry();
      }
      this.state = 2;
      // The attribute name matches isupsert in any case, and its value is decoded before being
      // read as a boolean; attributes that fail to read are skipped, and once an entry is upsert
      // it stays so.
      if (!this.currentResult.current.upsert)
      {
        for (int i = 0; i < this.xmlReader.getAttributeCount(); i++)
        {
          try
          {
            if (ConfigUtils.equalsIgnoreCase(identity(this.xmlReader.getAttributeName(i)), "isupsert") && ConfigUtils
              .toBoolean(ConfigUtils.decode(this.xmlReader.getAttributeValue(i)), false))
            {
              this.currentResult.current.upsert = true;
              break;
            }
          }
          catch (Exception ex)
          {
          }
        }
      }
    }
    else if (elementName.equalsIgnoreCase("before"))
    {
      // Every before element starts a new entry, even if an earlier one is still current.
      this.currentResult.current = this.currentResult.createEntry();
      this.state = 1;
    }
    else if (elementName.equalsIgnoreCase("sync"))
    {
      this.currentResult = new SyncBlock();
      this.results.add(this.currentResult);
      this.state = 4;
    }
    else if (this.state == 2 || this.state == 1)
    {
      // Reached for a table element after the end of an after element cleared the entry.
      if (this.currentResult.current == null)
      {
        this.error = new Exception("The <before> and <after> blocks must be contained in <sync> blocks. More than one set of <before> and <after> blocks must appear in pairs. Error Position: (" + this.xmlReader.line + ","
          + this.xmlReader.getColumn() + ").");
        return;
      }
      boolean seenTable = false;
      SyncEntry thisBlock = this.currentResult.current;
      String tableName = thisBlock.table;
      // <table catalog=".." schema=".." name=".."> names the table explicitly
      if ("table"
        .equals(elementName) && this.xmlReader
        .getAttributeCount() == 3 && "catalog"
        .equals(identity(this.xmlReader.getAttributeName(0))) && "schema"
        .equals(identity(this.xmlReader.getAttributeName(1))) && "name"
        .equals(identity(this.xmlReader.getAttributeName(2))))
      {
        seenTable = true;
      }
      // The explicit form needs exactly those three attributes in that order, and the element must
      // be named table in lower case.
      if (seenTable)
      {
        thisBlock.catalog = ConfigUtils.decode(this.xmlReader.getAttributeValue(0));
        thisBlock.schema = ConfigUtils.decode(this.xmlReader.getAttributeValue(1));
        thisBlock.table = ConfigUtils.decode(this.xmlReader.getAttributeValue(2));
        thisBlock.explicitTable = true;
      }
      else
      {
        // The first plain table element names the table, and later ones in the same entry must use
        // the same name, compared without case, so Orders followed by orders is accepted.
        if (tableName.length() == 0)
        {
          thisBlock.table = elementName;
        }
        else if (!tableName.equalsIgnoreCase(elementName))
        {
          this.error = new Exception("The table name does not match. Expected: [" + tableName + "]. Error Position: (" + this.xmlReader.line + "," +
            this.xmlReader.getColumn() + ").");
        }

      }
      // State 2 means the element is inside an after element, so values go to afterValues;
      // otherwise they go to beforeValues.
      this.currentRows = (this.state == 2) ? thisBlock.afterValues : thisBlock.beforeValues;
      if (!seenTable)
      {

        // Attributes of a plain table element become values with an empty type, added before any
        // child column values.
        for (int i = 0; i < this.xmlReader.getAttributeCount(); i++)
        {
          this.currentRows.add(new SyncValue(identity(this.xmlReader.getAttributeName(i)), ConfigUtils.decode(this.xmlReader.getAttributeValue(i)), ""));
        }
      }
      this.state = 3;
    }
    else if (this.state == 3)
    {
      // A column element inside the table; its name and type are kept until its end tag, and its text starts here.
      this.currentName = elementName;
      this.textBuffer = null;
      // The column's type attribute is stored with its value when the element closes.
      this.currentType = this.xmlReader.getAttribute("type");
    }
    else if (this.state != 0)
    {
      // Reached in state 4, for an element directly inside sync other than before or after; in
      // state 0 unknown elements are ignored.
      this.error = new Exception("Unexpected element encountered: [" + localName + "]");
    }
  }
}
