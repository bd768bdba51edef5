package CyraLor;

import java.util.List;

/**
 * A SELECT of one FROM chain, which rewrite rules may change.
 */
public class SimpleSelect extends SqlSelect implements Filter
{
	public SimpleSelect(String text, TableRef from, List<Expression> columns, Condition where)
	{
		super(text, Operation.SELECT, from.getName(), from.getAlias(), columns, where);
		// The whole FROM chain is kept, while the name and alias passed up are those of its head.
		setFrom(from);
	}

	@Override
	public SimpleSelect clone()
	{
		return (SimpleSelect)super.clone();
	}
}
