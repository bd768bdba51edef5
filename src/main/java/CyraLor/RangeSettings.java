package CyraLor;

/**
 * The size limits of column types, with the overrides a connection sets: MaxPrecision, BooleanColumnSize,
 * DefaultBinarySize, MaxBinarySize and DefaultColumnSize (the largest text size); -1 means not set.
 */
public abstract class RangeSettings
{
	/** The limits without connection settings. */
	public static RangeSettings instance;

	protected int numericLimit = -1;
	protected int booleanLimit = -1;
	/**
	 * Date, time and timestamp limits take no connection option here; they stay -1 unless a
	 * subclass sets them.
	 */
	protected int dateLimit = -1;
	protected int timeLimit = -1;
	protected int timestampLimit = -1;
	protected int binaryDefault = -1;
	protected int binaryMax = -1;
	private int maxString = -1;

	protected RangeSettings(SettingsProvider settings)
	{
		if (settings != null)
		{
			// Each option becomes -1 when absent or not a number, so an unset option keeps the
			// not-set meaning.
			numericLimit = option(settings, "maxprecision");
			booleanLimit = option(settings, "booleancolumnsize");
			binaryDefault = option(settings, "defaultbinarysize");
			binaryMax = option(settings, "maxbinarysize");
			maxString = option(settings, "defaultcolumnsize");
		}
	}

	private static int option(SettingsProvider settings, String name)
	{
		Object value = settings.getOption(name);
		// toString lets a number and a text option be read alike.
		return value == null ? -1 : (int)ConfigUtils.toLong(value.toString(), -1);
	}

	/** The display size (or precision) of a type: requested unless -1, within the limits. */
	public abstract int limit(int kind, int requested, int reserved, String typeName, boolean cap);

	/** The precision of a type. */
	protected abstract int precision(int kind);

	/** The scale of a type. */
	protected abstract int scale(int kind);

	/** The largest text size, DefaultColumnSize when set. */
	protected int maxStringLength()
	{
		// Any negative value, not only -1, counts as unset, and then text has no limit.
		return maxString < 0 ? Integer.MAX_VALUE : maxString;
	}
}
