/*
 * Keeps every header value and option in one map keyed by a fixed name, so setters overwrite and
 * `reset` drops them all at once. Text getters read through `text`, which answers "" for a name
 * never set, and boolean getters answer true only for a stored `Boolean.TRUE`, so an unset or
 * cleared flag reads as false. The request body and its digest are not stored but derived from
 * `BodyPart` at each call, so they follow the latest `setBodyPart`.
 */
package CyraLor;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.Map;

/**
 * The header values and options of one AS2 (RFC 4130) or RosettaNet (RNIF 2.0) message, by name, for the sender
 * that builds the message. reset empties them.
 */
public class Settings
{
	/**
	 * Text names map to `String`, flag names to `Boolean` and `TimeoutSeconds` to `Integer`;
	 * `text` casts to `String`, so only text names may be read through it.
	 */
	private final Map<String, Object> values = new HashMap<String, Object>();

	/** logger: where the sender logs; the store itself logs nothing. */
	public Settings(Object logger)
	{
	}

	/**
	 * After this, text getters answer "", flags answer false and `getRequestBody` and
	 * `getMessageDigest` answer null, as for a new instance.
	 */
	public void reset()
	{
		values.clear();
	}

	/** A text value; "" for one never set. */
	private String text(String name)
	{
		// The default applies only to an absent name: after `setSubject(null)` the key is present
		// with null, so `getSubject` returns null rather than "".
		return (String)values.getOrDefault(name, "");
	}

	public void setSubject(String value) { values.put("Subject", value); }
	public String getSubject() { return text("Subject"); }
	public void setBodyPart(String value) { values.put("BodyPart", value); }
	public String getBodyPart() { return text("BodyPart"); }
	public void setTransactionName(String value) { values.put("TransactionName", value); }
	public void setContentType(String value) { values.put("ContentType", value); }
	public void setMessageId(String value) { values.put("MessageId", value); }
	public String getMessageId() { return text("MessageId"); }
	public void setSenderName(String value) { values.put("SenderName", value); }
	public void setRecipientName(String value) { values.put("RecipientName", value); }
	public void setFromPartnerId(String value) { values.put("FromPartnerId", value); }
	public void setToPartnerId(String value) { values.put("ToPartnerId", value); }
	public void setCharset(String value) { values.put("Charset", value); }
	public void setRequestHeaders(String value) { values.put("RequestHeaders", value); }
	public String getRequestHeaders() { return text("RequestHeaders"); }
	public void setPassword(String value) { values.put("Password", value); }
	public void setUser(String value) { values.put("User", value); }
	public void setAuthScheme(String value) { values.put("AuthScheme", value); }
	public String getAuthScheme() { return text("AuthScheme"); }
	public void setAuthValue(String value) { values.put("AuthValue", value); }
	public String getAuthValue() { return text("AuthValue"); }
	public void setGlobalProcessCode(String value) { values.put("GlobalProcessCode", value); }
	public String getGlobalProcessCode() { return text("GlobalProcessCode"); }
	public void setFromPartnerClassification(String value) { values.put("FromPartnerClassification", value); }
	public String getFromPartnerClassification() { return text("FromPartnerClassification"); }
	public void setToPartnerClassification(String value) { values.put("ToPartnerClassification", value); }
	public String getToPartnerClassification() { return text("ToPartnerClassification"); }
	public void setTimeToAcknowledgeAcceptance(String value) { values.put("TimeToAcknowledgeAcceptance", value); }
	public String getTimeToAcknowledgeAcceptance() { return text("TimeToAcknowledgeAcceptance"); }
	public void setTimeToAcknowledgeReceipt(String value) { values.put("TimeToAcknowledgeReceipt", value); }
	public String getTimeToAcknowledgeReceipt() { return text("TimeToAcknowledgeReceipt"); }
	public void setTimeToPerform(String value) { values.put("TimeToPerform", value); }
	public String getTimeToPerform() { return text("TimeToPerform"); }
	public void setTransactionCode(String value) { values.put("TransactionCode", value); }
	public String getTransactionCode() { return text("TransactionCode"); }
	public void setTransactionId(String value) { values.put("TransactionId", value); }
	public String getTransactionId() { return text("TransactionId"); }
	public void setPostToFile(String value) { values.put("PostToFile", value); }
	public void setMdnUrl(String value) { values.put("MdnUrl", value); }
	public void setMdnSubject(String value) { values.put("MdnSubject", value); }
	public void setPartnerName(String value) { values.put("PartnerName", value); }
	public void setPartnerAddress(String value) { values.put("PartnerAddress", value); }
	public void setPartnerCertificate(String value) { values.put("PartnerCertificate", value); }
	public void setSignerCertificate(String value) { values.put("SignerCertificate", value); }
	public void setAddCrlf(String value) { values.put("AddCrlf", value); }
	public String getAddCrlf() { return text("AddCrlf"); }
	public void setPrologueText(String value) { values.put("PrologueText", value); }
	public void setDtdText(String value) { values.put("DtdText", value); }
	public void setFreeFormTextAttribute(String value) { values.put("FreeFormTextAttribute", value); }
	public String getFreeFormTextAttribute() { return text("FreeFormTextAttribute"); }
	/**
	 * Flags are kept as `Boolean` objects; `Boolean.TRUE.equals` also turns a missing entry into
	 * false without a null check.
	 */
	public void setSignedMessages(boolean value) { values.put("SignedMessages", value); }
	public boolean isSignedMessages() { return Boolean.TRUE.equals(values.get("SignedMessages")); }
	public void setCompressed(boolean value) { values.put("Compressed", value); }
	public boolean isCompressed() { return Boolean.TRUE.equals(values.get("Compressed")); }
	public void setApplyBase64(boolean value) { values.put("ApplyBase64", value); }
	public boolean isApplyBase64() { return Boolean.TRUE.equals(values.get("ApplyBase64")); }
	public void setRequireEncryption(boolean value) { values.put("RequireEncryption", value); }
	public boolean isRequireEncryption() { return Boolean.TRUE.equals(values.get("RequireEncryption")); }
	public void setIncludeHeadersFlag(boolean value) { values.put("IncludeHeadersFlag", value); }
	public void setContentIdWithBrackets(boolean value) { values.put("ContentIdWithBrackets", value); }
	public boolean isContentIdWithBrackets() { return Boolean.TRUE.equals(values.get("ContentIdWithBrackets")); }
	public void setIncludePrologueAndDtd(boolean value) { values.put("IncludePrologueAndDtd", value); }
	public boolean isIncludePrologueAndDtd() { return Boolean.TRUE.equals(values.get("IncludePrologueAndDtd")); }
	public void setAllowDifferentContentType(boolean value) { values.put("AllowDifferentContentType", value); }
	public boolean isAllowDifferentContentType() { return Boolean.TRUE.equals(values.get("AllowDifferentContentType")); }
	public void setRequireSignature(boolean value) { values.put("RequireSignature", value); }
	public boolean isRequireSignature() { return Boolean.TRUE.equals(values.get("RequireSignature")); }
	/**
	 * These `String` overloads convert text to a flag with false as the fallback, so the stored
	 * value is always a `Boolean` that the `is...` getters can read.
	 */
	public void setAllowDifferentContentType(String value) { setAllowDifferentContentType(ConfigUtils.toBoolean(value, false)); }
	public void setRequireSignature(String value) { setRequireSignature(ConfigUtils.toBoolean(value, false)); }
	public void setTimeoutSeconds(int seconds) { values.put("TimeoutSeconds", seconds); }

	/** The body of the request: the body part as UTF-8, or null before one is set. */
	public byte[] getRequestBody()
	{
		// Reads the map directly instead of through `text`, so a body never set gives null rather
		// than the bytes of "", letting callers tell "no body" from an empty one.
		String body = (String)values.get("BodyPart");
		return body == null ? null : EncodingUtil.toBytes(body);
	}

	/** The message integrity check of the request body: its SHA-1 digest (RFC 4130 section 7.3.1), or null without a body. */
	public byte[] getMessageDigest()
	{
		// The digest is computed anew from the current body at each call, so changing `BodyPart`
		// after taking a digest gives a different digest the next time.
		byte[] body = getRequestBody();
		try
		{
			// `digest` returns the 20-byte SHA-1 hash of the whole body; null passes through when
			// there is no body.
			return body == null ? null : MessageDigest.getInstance("SHA-1").digest(body);
		}
		catch (NoSuchAlgorithmException e)
		{
			// Every Java platform must provide SHA-1, so this branch is not expected to run; it is
			// turned into an unchecked exception so callers need not declare
			// `NoSuchAlgorithmException`.
			throw new IllegalStateException(e);
		}
	}

	/** PrependMessageWithCRLF read or set: the AddCrlf value. */
	public String handlePrependMessageWithCrlf(ConfigQuery query)
	{
		// A read answers the stored `AddCrlf` text; `valueOrDefault` also turns a value stored as
		// null into "".
		if (query.isGet())
		{
			return ConfigUtils.valueOrDefault(getAddCrlf(), "");
		}
		// A write stores the query's value as given, without checking it, and answers "" because a
		// set has no result of its own.
		setAddCrlf(query.getValue());
		return "";
	}
}
