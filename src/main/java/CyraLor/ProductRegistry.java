package CyraLor;

import java.sql.DriverPropertyInfo;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

/**
 * The products the driver serves, and their connection property definitions. Element 0 of productNames is the
 * driver itself, which is not a URL prefix.
 */
public final class ProductRegistry
{
	public static final String[] productNames = {"jdbc"};

	private ProductRegistry()
	{
	}

	/**
	 * A fresh cursor over the driver's property definitions, taken from what getPropertyInfo reports for a bare
	 * URL; null for an unknown product.
	 */
	public static PropertyDefinitions getPropertyDefinitions(String product)
	{
		// Only the driver itself is served. The name is compared ignoring case and must not be
		// null.
		if (!product.equalsIgnoreCase(productNames[0]))
		{
			return null;
		}
		List<String[]> rows = new ArrayList<String[]>();
		try
		{
			// A bare URL with empty properties lists every definition the driver reports.
			for (DriverPropertyInfo p : new InstagramDriver().getPropertyInfo("jdbc:instagram:", new Properties()))
			{
				String choices = p.choices == null ? "" : String.join(",", p.choices);
				// Columns 1 and 2 stay null. The layout follows PropertyDefinitions: 0 name, 3
				// default, 4 choices, 5 description, 6 required.
				rows.add(new String[]{p.name, null, null, p.value, choices, p.description, String.valueOf(p.required)});
			}
		}
		catch (SQLException e)
		{
			// A failure to list the properties is reported like an unknown product.
			return null;
		}
		return new PropertyDefinitions(rows, true);
	}
}
