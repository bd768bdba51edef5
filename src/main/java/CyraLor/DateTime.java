package CyraLor;

import java.time.Instant;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.OffsetDateTime;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeFormatterBuilder;
import java.time.temporal.ChronoField;

/**
 * A mutable point in time on java.time, kept in UTC.
 */
public class DateTime implements Comparable<DateTime>
{
	private static final DateTimeFormatter OUTPUT = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ssxx");
	// Dates with an optional time ('T' or a space), optional fraction and optional offset (+0000, +00:00 or Z).
	private static final DateTimeFormatter INPUT = new DateTimeFormatterBuilder()
		.appendPattern("yyyy-MM-dd")
		.optionalStart().appendLiteral('T').optionalEnd()
		.optionalStart().appendLiteral(' ').optionalEnd()
		.optionalStart().appendPattern("HH:mm").optionalStart().appendPattern(":ss").optionalEnd()
		.optionalStart().appendFraction(ChronoField.NANO_OF_SECOND, 0, 9, true).optionalEnd().optionalEnd()
		.optionalStart().appendOffset("+HHMM", "Z").optionalEnd()
		.optionalStart().appendOffset("+HH:MM", "Z").optionalEnd()
		.parseDefaulting(ChronoField.HOUR_OF_DAY, 0)
		.toFormatter();

	private OffsetDateTime value;

	private DateTime(OffsetDateTime value)
	{
		this.value = value.withOffsetSameInstant(ZoneOffset.UTC);
	}

	/** Midnight UTC of the given day. */
	public DateTime(int year, int month, int day)
	{
		this(LocalDate.of(year, month, day).atStartOfDay().atOffset(ZoneOffset.UTC));
	}

	public static DateTime now()
	{
		return new DateTime(OffsetDateTime.now(ZoneOffset.UTC));
	}

	public static DateTime parse(String text)
	{
		return parse(text, false, true);
	}

	/**
	 * Parses a date or date-time; a text without an offset is read in UTC when utc is set, else in the local zone.
	 * A number of nine or more digits is taken as Unix seconds. dateOnly drops the time of day.
	 */
	public static DateTime parse(String text, boolean dateOnly, boolean utc)
	{
		String s = text.trim();
		if (s.matches("-?\\d{9,}"))
		{
			return fromTimestamp(Long.parseLong(s), true);
		}
		java.time.temporal.TemporalAccessor parsed = INPUT.parse(s);
		LocalDateTime local = LocalDateTime.of(LocalDate.from(parsed),
			java.time.LocalTime.of(parsed.get(ChronoField.HOUR_OF_DAY),
				parsed.isSupported(ChronoField.MINUTE_OF_HOUR) ? parsed.get(ChronoField.MINUTE_OF_HOUR) : 0,
				parsed.isSupported(ChronoField.SECOND_OF_MINUTE) ? parsed.get(ChronoField.SECOND_OF_MINUTE) : 0,
				parsed.isSupported(ChronoField.NANO_OF_SECOND) ? parsed.get(ChronoField.NANO_OF_SECOND) : 0));
		DateTime result;
		if (parsed.isSupported(ChronoField.OFFSET_SECONDS))
		{
			result = new DateTime(local.atOffset(ZoneOffset.ofTotalSeconds(parsed.get(ChronoField.OFFSET_SECONDS))));
		}
		else
		{
			result = new DateTime(utc ? local.atOffset(ZoneOffset.UTC)
				: local.atZone(java.time.ZoneId.systemDefault()).toOffsetDateTime());
		}
		return dateOnly ? new DateTime(result.getYear(), result.getMonth(), result.getDay()) : result;
	}

	/** The point in time that is the given count of Unix seconds; it is kept in UTC whatever utc says. */
	public static DateTime fromTimestamp(long seconds, boolean utc)
	{
		return new DateTime(Instant.ofEpochSecond(seconds).atOffset(ZoneOffset.UTC));
	}

	public int getYear()
	{
		return value.getYear();
	}

	public int getMonth()
	{
		return value.getMonthValue();
	}

	public int getDay()
	{
		return value.getDayOfMonth();
	}

	public void addDays(int days)
	{
		value = value.plusDays(days);
	}

	public void addHours(int hours)
	{
		value = value.plusHours(hours);
	}

	/** Unix seconds. */
	public long getTimestamp()
	{
		return value.toEpochSecond();
	}

	public long toMillis()
	{
		return value.toInstant().toEpochMilli();
	}

	public Instant toInstant()
	{
		return value.toInstant();
	}

	public String format(String pattern)
	{
		return value.format(DateTimeFormatter.ofPattern(pattern));
	}

	@Override
	public int compareTo(DateTime other)
	{
		return value.compareTo(other.value);
	}

	@Override
	public String toString()
	{
		return value.format(OUTPUT);
	}
}
