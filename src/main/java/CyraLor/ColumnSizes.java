package CyraLor;

/**
 * The size, precision and scale of a column of an SQL type, by the limits of the configuration's settings.
 */
public final class ColumnSizes
{
	private ColumnSizes()
	{
	}

	/** { display size, precision, scale } of the java.sql.Types code; cap bounds text by the maximum length. */
	public static int[] resolve(SettingsProvider settings, int sqlType, Object typeName, Object requested, boolean cap)
	{
		// Only the display size uses the type name and cap; precision and scale come from the type
		// code alone.
		RangeSettings limits = new ConfigLimits(settings);
		return new int[]{limits.limit(sqlType, -1, 0, typeName == null ? null : typeName.toString(), cap),
			limits.precision(sqlType), limits.scale(sqlType)};
	}
}
