package CyraLor;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * Calls methods of an object by reflection, each looked up once and kept in a numbered slot.
 */
public class MethodInvoker
{
	private final Object target;
	private final Method[] methods;

	public MethodInvoker(Object target, int slots)
	{
		this.target = target;
		this.methods = new Method[slots];
	}

	public void register(int slot, String name, Class[] types) throws NoSuchMethodException
	{
		// getMethod finds public methods only, inherited ones included. An unknown name throws
		// NoSuchMethodException.
		methods[slot] = target.getClass().getMethod(name, types);
	}

	public Object invoke(int slot) throws Exception
	{
		return invokeWith(slot, new Object[0]);
	}

	public Object invokeWith(int slot, Object[] args) throws Exception
	{
		try
		{
			return methods[slot].invoke(target, args);
		}
		catch (InvocationTargetException e)
		{
			// Unwraps the exception so callers see the method's own. An Error cause stays wrapped.
			throw e.getCause() instanceof Exception ? (Exception)e.getCause() : e;
		}
	}
}
