package CyraLor;

import java.util.Vector;

/**
 * Protocol handler that holds AS2 message settings and forwards protocol
 * events to a listener.
 */
public class As2MessageConfig extends AbstractProtocolHandler
{
    //
    // Member variables
    //

    /**
     * Current connection state.
     */
    private int connectionState = 0;

    /**
     * Protocol version.
     */
    private int protocolVersion = 1;

    /**
     * The listener object.
     */
    private ProtocolListener listener = null;

    /**
     * Pending bodies.
     */
    private Vector pendingBodies;

    /**
     * Pending headers.
     */
    private Vector pendingHeaders;

    /**
     * Message settings.
     */
    private Settings messageSettings;

    /**
     * Default settings.
     */
    private Settings defaultSettings = null;

    /**
     * Receipt handler.
     */
    private MessageHandler receiptHandler = null;

    /**
     * Send handler.
     */
    private MessageHandler sendHandler = null;

    /**
     * Dispatching handler.
     */
    private MessageHandler dispatcher = null;

    /**
     * Flag to indicate if we should use the signer certificate.
     */
    private boolean useSignerCert = true;

    /**
     * File to which message should be posted.
     */
    private String postToFile = null;

    /**
     * Flag to indicate if headers should be included.
     */
    private boolean includeHeaders = true;

    //
    // Constructor(s)
    //

    /**
     * Constructor
     *
     * @param parent Parent entity, receives events when it is a ProtocolListener
     * @param logger Logger object
     */
    public As2MessageConfig(Object parent, Object logger)
    {
        // The base handler is set up first, so the fields below are assigned only after the parent
        // and logger are in place.
        super(parent, logger);

        // Initialize vectors.
        pendingBodies = new Vector();
        pendingHeaders = new Vector();

        // Create message settings.
        messageSettings = new Settings(logger);

        // Create default settings.
        defaultSettings = new Settings(logger);

        // Apply default values.
        try
        {
            // The settings must exist before this call, because resetDefaults calls reset on them.
            // A ProtocolException thrown here is swallowed, so construction still succeeds with
            // whatever state the reset left.
            resetDefaults();
        }
        catch (ProtocolException e)
        {
            // Reset failures are ignored here.
        }

        // Route events to the parent when it is a listener.
        if (parent instanceof ProtocolListener)
            listener = (ProtocolListener)parent;
    }

    //
    // Helper methods
    //

    /**
     * Set the subject.
     */
    public void setSubject(String subject)
        throws ProtocolException
    {
        messageSettings.setSubject(subject);
    }

    /**
     * Set the body part.
     */
    public void setBodyPart(String bodyPart)
        throws ProtocolException
    {
        messageSettings.setBodyPart(bodyPart);
    }

    /**
     * Set the transaction name.
     */
    public void setTransactionName(String transName)
    {
        // The transaction name is the only setter here that normalizes its input before storing
        // it. This setter also declares no checked exception.
        messageSettings.setTransactionName(TextUtil.normalize(transName));
    }

    /**
     * Set the content type.
     */
    public void setContentType(String contentType)
        throws ProtocolException
    {
        messageSettings.setContentType(contentType);
    }

    /**
     * Set the message id.
     */
    public void setMessageId(String messageId)
        throws ProtocolException
    {
        messageSettings.setMessageId(messageId);
    }

    /**
     * Set the sender name.
     */
    public void setSenderName(String senderName)
        throws ProtocolException
    {
        messageSettings.setSenderName(senderName);
    }

    /**
     * Set the recipient name.
     */
    public void setRecipientName(String recipientName)
        throws ProtocolException
    {
        messageSettings.setRecipientName(recipientName);
    }

    /**
     * Set the from partner id.
     */
    public void setFromPartnerId(String fromPartnerId)
        throws ProtocolException
    {
        messageSettings.setFromPartnerId(fromPartnerId);
    }

    /**
     * Set the to partner id.
     */
    public void setToPartnerId(String toPartnerId)
        throws ProtocolException
    {
        messageSettings.setToPartnerId(toPartnerId);
    }

    /**
     * Set the character set.
     */
    public void setCharset(String charset)
        throws ProtocolException
    {
        messageSettings.setCharset(charset);
    }

    /**
     * Set the request headers.
     */
    public void setRequestHeaders(String requestHeaders)
        throws ProtocolException
    {
        messageSettings.setRequestHeaders(requestHeaders);
    }

    /**
     * Set the password for authentication, if required
     */
    public void setPassword(String password)
        throws ProtocolException
    {
        messageSettings.setPassword(password);
    }

    /**
     * Set the user name for authentication, if required
     */
    public void setUser(String user)
        throws ProtocolException
    {
        messageSettings.setUser(user);
    }

    /**
     * Set the message to be signed - true or false
     */
    public void setSignedMessages(boolean signedMessages)
        throws ProtocolException
    {
        messageSettings.setSignedMessages(signedMessages);
    }

    /**
     * authorization scheme
     */
    public void setAuthScheme(String authScheme)
        throws ProtocolException
    {
        messageSettings.setAuthScheme(authScheme);
    }

    /**
     * authorization value
     */
    public void setAuthValue(String authValue)
        throws ProtocolException
    {
        messageSettings.setAuthValue(authValue);
    }

    /** The authorization scheme, as the message settings hold it. */
    @Override
    public String getAuthScheme()
    {
        return messageSettings.getAuthScheme();
    }

    /** The authorization value, as the message settings hold it. */
    @Override
    public String getAuthValue()
    {
        return messageSettings.getAuthValue();
    }

    /**
     * Set the compression on or off
     */
    public void setCompressed(boolean compressed)
        throws ProtocolException
    {
        messageSettings.setCompressed(compressed);
    }

    /**
     * Set the global process code
     */
    public void setGlobalProcessCode(String globalProcessCode)
        throws ProtocolException
    {
        messageSettings.setGlobalProcessCode(globalProcessCode);
    }

    /**
     * Set the from partner classification code
     */
    public void setFromPartnerClassification(String code)
        throws ProtocolException
    {
        messageSettings.setFromPartnerClassification(code);
    }

    /**
     * Set the to partner classification code
     */
    public void setToPartnerClassification(String code)
        throws ProtocolException
    {
        messageSettings.setToPartnerClassification(code);
    }

    /**
     * Set the flag indicating if message should be apply base64 encoding
     */
    public void setApplyBase64(boolean applyBase64)
        throws ProtocolException
    {
        messageSettings.setApplyBase64(applyBase64);
    }

    /**
     * Set the time to acknowledge acceptance.
     */
    public void setTimeToAcknowledgeAcceptance(String time)
        throws ProtocolException
    {
        messageSettings.setTimeToAcknowledgeAcceptance(time);
    }

    /**
     * Set the time to acknowledge receipt.
     */
    public void setTimeToAcknowledgeReceipt(String time)
        throws ProtocolException
    {
        messageSettings.setTimeToAcknowledgeReceipt(time);
    }

    /**
     * Set the time to perform.
     */
    public void setTimeToPerform(String time)
        throws ProtocolException
    {
        messageSettings.setTimeToPerform(time);
    }

    /**
     * Sets the transaction code.
     */
    public void setTransactionCode(String id)
        throws ProtocolException
    {
        messageSettings.setTransactionCode(id);
    }

    /**
     * Sets the flag to indicate if encryption is required.
     */
    public void setRequireEncryption(boolean flag)
        throws ProtocolException
    {
        messageSettings.setRequireEncryption(flag);
    }

    /**
     * Sets the transaction id.
     */
    public void setTransactionId(String id)
        throws ProtocolException
    {
        messageSettings.setTransactionId(id);
    }

    /**
     * Set the allow different content type value.
     */
    public void setAllowDifferentContentType( String flag)
        throws ProtocolException
    {
        messageSettings.setAllowDifferentContentType(flag);
    }

    /**
     * Set the require signature value.
     */
    public void setRequireSignature( String flag)
        throws ProtocolException
    {
        messageSettings.setRequireSignature(flag);
    }

    /**
     * Set the file to hold the posted message.
     */
    public void setPostToFile(String filePath)
        throws ProtocolException
    {
        messageSettings.setPostToFile(filePath);
    }

    /**
     * Set the MDN URL.
     */
    public void setMdnUrl(String mdnUrl)
        throws ProtocolException
    {
        messageSettings.setMdnUrl(mdnUrl);
    }

    /**
     * Set the MDN subject.
     */
    public void setMdnSubject(String subject)
        throws ProtocolException
    {
        messageSettings.setMdnSubject(subject);
    }

    /**
     * Set the timeout in seconds.
     */
    public void setTimeoutSeconds(int timeout)
        throws ProtocolException
    {
        messageSettings.setTimeoutSeconds(timeout);
    }

    /**
     * Sets the partner's name.
     */
    public void setPartnerName(String name)
        throws ProtocolException
    {
        messageSettings.setPartnerName(name);
    }

    /**
     * Sets the partner's address.
     */
    public void setPartnerAddress(String address)
        throws ProtocolException
    {
        messageSettings.setPartnerAddress(address);
    }

    /**
     * Sets the partner's certificate.
     */
    public void setPartnerCertificate(String cert)
        throws ProtocolException
    {
        messageSettings.setPartnerCertificate(cert);
    }

    /**
     * Sets the signer certificate.
     */
    public void setSignerCertificate(String cert)
        throws ProtocolException
    {
        messageSettings.setSignerCertificate(cert);
    }

    /**
     * Sets the include headers flag.
     */
    public void setIncludeHeadersFlag(boolean flag)
        throws ProtocolException
    {
        messageSettings.setIncludeHeadersFlag(flag);
    }

    /**
     * Sets the addCRLF value
     */
    public void setAddCrlf(String addCRLF)
        throws ProtocolException
    {
        messageSettings.setAddCrlf(addCRLF);
    }

    /**
     * Sets the prologue text.
     */
    public void setPrologueText(String Text)
        throws ProtocolException
    {
        messageSettings.setPrologueText(Text);
    }


    /**
     * Sets the DTD text.
     */
    public void setDtdText(String Text)
        throws ProtocolException
    {
        messageSettings.setDtdText(Text);
    }

    /**
     * Gets or sets the configuration value named by the given query.
     */
    @Override
    protected String processConfig(ConfigQuery query)
        throws ProtocolException
    {
        // An unmatched get or set returns an empty string unless the base class handles the name.
        // A get of PostToFile can return null when no file has been set.
        String value = "";

        // MessageDigest, HTTPStatusLine, RequestHeaders and RequestBody are read-only. A set of
        // MessageDigest or HTTPStatusLine falls through to the base class, while a set of
        // RequestHeaders or RequestBody is silently ignored.
        if (query.isName("MessageDigest") && query.isGet())
        {
            value = ByteUtil.asString(messageSettings.getMessageDigest());
        }
        else if (query.isName("PrependMessageWithCRLF"))
        {
            // Both get and set go to the settings object, which decides what to return.
            value = messageSettings.handlePrependMessageWithCrlf(query);
        }
        else if (query.isName("HTTPStatusLine") && query.isGet())
        {
            value = getHttpStatusLine();
        }
        else if (query.isName("ContentIdWithBrackets"))
        {
            if (!query.isGet())
            {
                // This value is written to both the working settings and the defaults, so it
                // survives a later reset of the working settings as long as the defaults are used
                // to restore it.
                messageSettings.setContentIdWithBrackets(query.getBooleanValue());
                defaultSettings.setContentIdWithBrackets(query.getBooleanValue());
            }
            else
            {
                value = "" + messageSettings.isContentIdWithBrackets();
            }
        }

        else if (query.isName("IncludePrologueAndDTD"))
        {
            if (!query.isGet())
            {
                messageSettings.setIncludePrologueAndDtd(query.getBooleanValue());
            }
            else
            {
                value = "" + messageSettings.isIncludePrologueAndDtd();
            }
        }

        else if (query.isName("FreeFormTextAttribute"))
        {
            if (!query.isGet())
            {
                messageSettings.setFreeFormTextAttribute(query.getValue());
            }
            else
            {
                value = "" + messageSettings.getFreeFormTextAttribute();
            }
        }

        else if (query.isName("RequestHeaders"))
        {
            if (query.isGet())
            {
                value = messageSettings.getRequestHeaders();
            }
        }
        else if (query.isName("RequestBody"))
        {
            if (query.isGet())
            {
                value = ByteUtil.asString(messageSettings.getRequestBody());
            }
        }
        else if (query.isName("AuthScheme"))
        {
            if (!query.isGet())
            {
                // The scheme goes to the message settings, which the get branch reads.
                setAuthScheme(query.getNormalizedValue());
            }
            else
            {
                value = "" + getAuthScheme();
            }
        }
        else if (query.isName("Password"))
        {
            if (!query.isGet())
            {
                // Password and User go through the base class auth accessors, not through the
                // settings object used by setPassword and setUser.
                setAuthPassword(query.getValue());
            }
            else
            {
                value = getAuthPassword();
            }
        }
        else if (query.isName("User"))
        {
            if (!query.isGet())
            {
                setAuthUser(query.getValue());
            }
            else
            {
                value = getAuthUser();
            }
        }
        else if (query.isName("ApplyBase64Encoding"))
        {
            if (!query.isGet())
            {
                messageSettings.setApplyBase64(query.getBooleanValue());
            }
            else
            {
                value = "" + messageSettings.isApplyBase64();
            }
        }
        else if (query.isName("GlobalProcessCode"))
        {
            if (!query.isGet())
            {
                messageSettings.setGlobalProcessCode(query.getValue());
            }
            else
            {
                value = messageSettings.getGlobalProcessCode();
            }
        }
        else if (query.isName("FromPartnerClassificationCode"))
        {
            if (!query.isGet())
            {
                messageSettings.setFromPartnerClassification(query.getValue());
            }
            else
            {
                value = messageSettings.getFromPartnerClassification();
            }
        }
        else if (query.isName("ToPartnerClassificationCode"))
        {
            if (!query.isGet())
            {
                messageSettings.setToPartnerClassification(query.getValue());
            }
            else
            {
                value = messageSettings.getToPartnerClassification();
            }
        }
        else if (query.isName("TimeToAcknowledgeAcceptance"))
        {
            if (!query.isGet())
            {
                messageSettings.setTimeToAcknowledgeAcceptance(query.getValue());
            }
            else
            {
                value = messageSettings.getTimeToAcknowledgeAcceptance();
            }
        }
        else if (query.isName("TimeToAcknowledgeReceipt"))
        {
            if (!query.isGet())
            {
                messageSettings.setTimeToAcknowledgeReceipt(query.getValue());
            }
            else
            {
                value = messageSettings.getTimeToAcknowledgeReceipt();
            }
        }
        else if (query.isName("TimeToPerform"))
        {
            if (!query.isGet())
            {
                messageSettings.setTimeToPerform(query.getValue());
            }
            else
            {
                value = messageSettings.getTimeToPerform();
            }
        }
        else if (query.isName("TransactionCode"))
        {
            if (!query.isGet())
            {
                messageSettings.setTransactionCode(query.getValue());
            }
            else
            {
                value = messageSettings.getTransactionCode();
            }
        }
        else if (query.isName("TransactionId"))
        {
            if (!query.isGet())
            {
                messageSettings.setTransactionId(query.getValue());
            }
            else
            {
                value = messageSettings.getTransactionId();
            }
        }
        else if (query.isName("AllowDifferentContentType"))
        {
            if (!query.isGet())
            {
                // AllowDifferentContentType, RequireEncryption and RequireSignature read and write
                // the defaults, not the working settings, so the setters of the same names do not
                // affect what these queries return.
                defaultSettings.setAllowDifferentContentType(query.getBooleanValue());
            }
            else
            {
                value = "" + defaultSettings.isAllowDifferentContentType();
            }
        }
        else if (query.isName("UseSignerCert"))
        {
            if (!query.isGet())
            {
                // UseSignerCert is kept only in this field. resetDefaults does not restore it, so
                // it survives a reset.
                useSignerCert = query.getBooleanValue();
            }
            else
            {
                value = "" + useSignerCert;
            }
        }
        else if (query.isName("RequireEncryption"))
        {
            if (!query.isGet())
            {
                defaultSettings.setRequireEncryption(query.getBooleanValue());
            }
            else
            {
                value = "" + defaultSettings.isRequireEncryption();
            }
        }
        else if (query.isName("RequireSignature"))
        {
            if (!query.isGet())
            {
                defaultSettings.setRequireSignature(query.getBooleanValue());
            }
            else
            {
                value = "" + defaultSettings.isRequireSignature();
            }
        }
        else if (query.isName("PostToFile"))
        {
            if (!query.isGet())
            {
                // The raw value is stored without normalization. This field is separate from the
                // path given to setPostToFile.
                postToFile = query.getRawValue();
            }
            else
            {
                value = postToFile;
            }
        }
        else if (query.isName("IncludeHeaders"))
        {
            if (!query.isGet())
            {
                includeHeaders = query.getBooleanValue();
            }
            else
            {
                // Booleans are returned capitalized here, while the other boolean queries return
                // Java's lowercase "true" or "false".
                value = (includeHeaders) ? "True" : "False";
            }
        }
        else
        {
            // Names not handled above are delegated, so the base class options stay available.
            value = super.processConfig(query);
        }

        return value;
    }

    /**
     * Resets protocol specific defaults.
     */
    @Override
    public void resetDefaults() throws ProtocolException
    {
        // Only the working settings are reset. The defaults, useSignerCert and the connection
        // fields are left unchanged.
        messageSettings.reset();
        postToFile = null;
        includeHeaders = true;
        // The timeout is restored to 60 after every reset.
        setTimeout(60);
    }

    /**
     * Forwards the sending notification to the listener.
     */
    @Override
    public void onSending(int length, String host)
    {
        // Events are dropped when the parent was not a ProtocolListener at construction time.
        if (listener != null)
        {
            listener.onSending(length, host);
        }
    }

    /**
     * Forwards the connected notification to the listener.
     */
    @Override
    public void onConnected(int code, String text)
    {
        if (listener != null)
        {
            listener.onConnected(code, text);
        }
    }

    /**
     * Forwards the command notification to the listener.
     */
    @Override
    public void onCommand(String command, boolean[] validCodes)
    {
        if (listener != null)
        {
            listener.onCommand(command, validCodes);
        }
    }

    /**
     * Forwards the response notification to the listener.
     */
    @Override
    public void onResponse(String command, String responseText, String version, String respCode, String respStatus, boolean numericCode)
    {
        if (listener != null)
        {
            // Responses are not forwarded while an interceptor is set.
            if (responseInterceptor == null)
            {
                listener.onResponse(command, responseText, version, respCode, respStatus, numericCode);
            }
        }
    }

    /**
     * Forwards the transfer progress to the listener.
     */
    @Override
    public void onProgress(int messageId, long total, int progress, byte[] srcData)
    {
        if (listener != null)
            listener.onProgress(messageId, total, progress, srcData);
    }

    /**
     * Forwards outgoing data to the listener.
     */
    @Override
    public void onDataOut(String data)
    {
        if (listener != null)
            listener.onDataOut(data);
    }

    /**
     * Forwards incoming data to the listener.
     */
    @Override
    public void onDataIn(byte [] data, String version, String responseText, String protoUrl, boolean[] validCodes)
    {
        if (listener != null)
            listener.onDataIn(data, version, responseText, protoUrl, validCodes);
    }

    /**
     * Forwards an error to the listener.
     */
    @Override
    public void onError(int ErrorCode, String UniqueId)
    {
        if (listener != null)
            listener.onError(ErrorCode, UniqueId);
    }
}
