package CyraLor;

import java.util.ArrayList;
import java.util.List;

/**
 * A group of a settings tree: its children, evaluated in turn.
 */
public abstract class AbstractGroup implements SettingsBase
{
	protected final boolean nested;
	protected final String name;
	private final List<SettingsBase> children = new ArrayList<SettingsBase>();

	protected AbstractGroup(boolean nested, String name, Object owner, Object parent, Object options)
	{
		this.nested = nested;
		this.name = name;
	}

	public abstract int evaluate(Expression expression, ExecutionContext context);

	/** Evaluates the groups among the children; the sum of their results. */
	protected int evaluateChildren(Expression expression, ExecutionContext context)
	{
		int result = 0;
		// Only AbstractGroup children are evaluated; other settings add nothing, so no group
		// children gives 0.
		for (SettingsBase child : children)
		{
			if (child instanceof AbstractGroup)
			{
				result += ((AbstractGroup)child).evaluate(expression, context);
			}
		}
		return result;
	}

	protected abstract int getPosition(SettingsBase setting);

	public void addChild(SettingsBase child)
	{
		// The subclass's getPosition places the child; a position outside 0 to the current size
		// makes add throw.
		children.add(getPosition(child), child);
	}

	void add(SettingsBase child)
	{
		// Appends at the end without asking getPosition.
		children.add(child);
	}

	public List<SettingsBase> getChildren()
	{
		return children;
	}
}
