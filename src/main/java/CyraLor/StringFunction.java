package CyraLor;

/**
 * An SQL function of text arguments that gives text.
 */
public interface StringFunction
{
	/**
	 * Takes the arguments as text and gives the result as text.
	 */
	String evaluate(String[] args) throws ConnectorException;
}
