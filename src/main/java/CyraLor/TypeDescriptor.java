package CyraLor;

/**
 * A data type as two codes: its java.sql.Types code and its size class.
 */
public class TypeDescriptor
{
	private int typeCode;
	private int sizeCode;

	/**
	 * Both codes stay 0 until a subclass sets them, always together, here.
	 */
	protected void setTypeCodes(int typeCode, int sizeCode)
	{
		this.typeCode = typeCode;
		this.sizeCode = sizeCode;
	}

	public int getTypeCode()
	{
		return typeCode;
	}

	public int getSizeCode()
	{
		return sizeCode;
	}
}
