package CyraLor;

/**
 * Reads parts of dates: evaluate gives the year of a date or date-time text, as text.
 */
public class DateFunctionHelper
{
	public String evaluate(String date, String[] extra) throws ConnectorException
	{
		if (date == null)
		{
			return null;
		}
		try
		{
			return String.valueOf(DateTime.parse(date).getYear());
		}
		catch (RuntimeException e)
		{
			throw new ConnectorException("'" + date + "' is not a date.");
		}
	}
}
