package CyraLor;

/**
 * How a field of a template is shown: appearance, names, hint, font, theme, sizes and flags, and three optional
 * references.
 */
public class FieldDescriptor
{
	public final Object[] values;

	public FieldDescriptor(int appearance, String name, String label, String hint, String tooltip, String font, String theme,
		int height, int width, int columns, int icon, int order, boolean readOnly, boolean hidden, boolean required,
		boolean visible, boolean enabled, boolean multiline, boolean password, Object source, Object format, Object tag)
	{
		values = new Object[]{appearance, name, label, hint, tooltip, font, theme, height, width, columns, icon, order, readOnly,
			hidden, required, visible, enabled, multiline, password, source, format, tag};
	}
}
