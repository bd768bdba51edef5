/*
 * Base for factories that build a Protocol from a SettingsProvider; subclasses implement create
 * for a maxRows limit, and the handler and callback given through the setters are kept in fields
 * they can read.
 */
package CyraLor;

public abstract class ProtocolFactory
{
    protected SettingsProvider connection;
    protected Handler handler;
    protected Callback callback;

	public ProtocolFactory(SettingsProvider connection)
    {
        this.connection = connection;
    }

    public abstract Protocol create(int maxRows) throws Exception;

    public void setHandler(Handler value)
    {
        this.handler = value;
    }

    public void setCallback(Callback value)
    {
        this.callback = value;
    }
}
