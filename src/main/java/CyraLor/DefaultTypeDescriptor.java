/*
 * Default descriptor that sets its two type codes when constructed.
 */
package CyraLor;

/**
 * Default type descriptor
 */
class DefaultTypeDescriptor extends TypeDescriptor
{
	public DefaultTypeDescriptor()
	{
		setTypeCodes(19, 4);
	}
}
