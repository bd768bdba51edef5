/*
 * A group, built with fixed base arguments, that evaluates by delegating to its children and
 * always reports position 0. A nested group is added directly through add; any other node goes
 * through the parent's addChild.
 */
package CyraLor;

class NestedGroup extends AbstractGroup {
	public NestedGroup(){
		super(true, "", null, null, null);
	}

	@Override
	public int evaluate(Expression expr, ExecutionContext context)
	{
		return evaluateChildren(expr, context);
	}

	@Override
	protected int getPosition(SettingsBase s) {
		return 0;
	}

	@Override
	public void addChild(SettingsBase node) {
		if(node instanceof NestedGroup)
			add(node);
		else
			super.addChild(node);
	}
}
