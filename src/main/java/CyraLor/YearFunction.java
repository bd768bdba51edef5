/*
 * Accepts exactly one argument, throwing a YEAR error otherwise, and evaluates it through a shared
 * DateFunctionHelper with an empty array of extra arguments.
 */
package CyraLor;

/**
 * Returns the year from the specified date.
 */
public class YearFunction extends FunctionBase implements StringFunction
{
    private static final DateFunctionHelper helper = new DateFunctionHelper();

    @Override
    public String evaluate(String[] args) throws ConnectorException
    {
        if (args.length != 1)
        {
            throw FunctionErrors.create("YEAR", "You must set one parameter.", new Object[0]);
        }

        return helper.evaluate(args[0], new String[0]);
    }
}
