/*
 * Models an RSS channel element whose fields are child elements addressed by path, such as
 * "image/url". Construction and reset give it fixed generator and docs children, and the
 * constructors then set title and description. appendImage and appendTextInput write the image and
 * text-input blocks as markup into a buffer, but only when their required children are all
 * non-empty. clone builds a channel that holds copies of this channel's children and nothing else.
 */
package CyraLor;

/**
 *
 * A channel is an XmlElement representing some rss channels content.
 */
public class RssChannel extends XmlElement
{
    public RssChannel()
    {
        this("", "");
    }

    /**
     * Order matters: the base element is named "channel", reset installs the generator and docs
     * defaults, and only then are title and description set.
     */
    public RssChannel(String title, String description)
    {
        super("channel", "");
        reset();

        // Populate the title and description so the channel can be rendered
        // without setting them separately.

        dirty = true;
        setTitle(title);
        setDescription(description);

    }

    @Override
    public void reset()
    {
        // Every reset restores the generator and docs children to the fixed values below after the
        // base reset.
        super.reset();

        setGenerator("IPWorks Version 8.0 RSS Component");
        setDocs("http://backend.userland.com/rss2");
    }

    // Element pass-through methods.

    public String getGenerator() throws ProtocolException
    {
        // Each getter reads a child value by path, and nested children use "parent/child", as in
        // the image getters below.
        return getChildValue("generator");
    }

    public String getImageDescription() throws ProtocolException
    {
        return getChildValue("image/description");
    }

    public String getImageHeight() throws ProtocolException
    {
        return getChildValue("image/height");
    }

    public String getImageLink() throws ProtocolException
    {
        return getChildValue("image/link");
    }

    public String getImageTitle() throws ProtocolException
    {
        return getChildValue("image/title");
    }

    public String getImageUrl() throws ProtocolException
    {
        return getChildValue("image/url");
    }

    public String getImageWidth() throws ProtocolException
    {
        return getChildValue("image/width");
    }

    public String getTextInputDescription() throws ProtocolException
    {
        return getChildValue("textInput/description");
    }


    public String getTextInputLink() throws ProtocolException
    {
        return getChildValue("textInput/link");
    }

    public String getTextInputName() throws ProtocolException
    {
        return getChildValue("textInput/name");
    }

    public String getTextInputTitle() throws ProtocolException
    {
        return getChildValue("textInput/title");
    }

    public void setDescription(String value) throws ProtocolException
    {
        setChildValue("description", value);
    }

    public void setDocs(String value) throws ProtocolException
    {
        setChildValue("docs", value);
    }

    public void setGenerator(String value) throws ProtocolException
    {
        setChildValue("generator", value);
    }

    public void setTitle(String value) throws ProtocolException
    {
        setChildValue("title", value);
    }

    // Rendering methods for the rss items of
    // an RssChannel object

    public void appendImage(StringBuffer buffer)
    {
        // The image block is written only when title, url and link are all non-empty; otherwise
        // the buffer is left unchanged.
        if ((getImageTitle().length() == 0) ||
            (getImageUrl().length() == 0) ||
            (getImageLink().length() == 0) )
        {
            return;
        }

        buffer.append("<image>\r\n<title>" + getImageTitle() + "</title>\r\n");
        buffer.append("<url>" + getImageUrl() + "</url>\r\n");
        buffer.append("<link>" + getImageLink() + "</link>\r\n");

        // Description, height and width are optional and are each written only when non-empty.
        if (getImageDescription().length() > 0)
        {
            buffer.append("<description>" + getImageDescription() + "</description>\r\n");
        }

        if (getImageHeight().length() > 0)
        {
            buffer.append("<height>" + getImageHeight()+ "</height>\r\n");
        }

        if (getImageWidth().length() > 0)
        {
            buffer.append("<width>" + getImageWidth()+ "</width>\r\n");
        }

        buffer.append("</image>\r\n");
    }

    public void appendTextInput(StringBuffer buffer)
    {
        // All four text-input values must be non-empty or nothing is written; the element is
        // written as "textinput", while the child path uses "textInput".
        if ((getTextInputDescription().length() == 0) ||
            (getTextInputLink().length() == 0) ||
            (getTextInputName().length() == 0) ||
            (getTextInputTitle().length() == 0))
        {
            return;
        }

        buffer.append("<textinput>\r\n<description>");
        buffer.append(getTextInputDescription() + "</description>\r\n");
        buffer.append("<link>" + getTextInputLink() + "</link>\r\n");
        buffer.append("<name>" + getTextInputName() + "</name>\r\n");
        buffer.append("<title>" + getTextInputTitle() + "</title>\r\n</textinput>\r\n");
    }

    @Override
    public Object clone()
    {
        // The new channel's constructor defaults are cleared, so it holds the children copied here
        // and nothing else.
        RssChannel channel = new RssChannel();
        channel.clear();

        for (int i = 0; i < size(); i++)
        {
            // A Cloneable child is cloned through XmlElement.clone; any other child is added as
            // the same object, shared by both channels.
            if (elementAt(i) instanceof Cloneable)
            {
                channel.add(((XmlElement) elementAt(i)).clone());
            }
            else
            {
                channel.add(elementAt(i));
            }
        }
        return channel;
    }
}
