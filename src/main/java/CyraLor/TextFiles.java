/*
 * Maps an encoding code to a charset, then reads or writes a whole file resolved through the
 * FileContext.
 */
package CyraLor;

import java.io.IOException;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardOpenOption;

/**
 * Reads and writes text files in an encoding given by code: 1 ISO-8859-1, 2 UTF-8, 3 UTF-16; anything else is the
 * platform's default.
 */
public final class TextFiles
{
	private TextFiles()
	{
	}

	private static Charset charset(int encoding)
	{
		// Zero, negative or unlisted codes fall back to the JVM default charset.
		return encoding == 1 ? StandardCharsets.ISO_8859_1 : encoding == 2 ? StandardCharsets.UTF_8
			: encoding == 3 ? StandardCharsets.UTF_16 : Charset.defaultCharset();
	}

	public static String readText(FileContext context, String path, int encoding) throws IOException
	{
		return Files.readString(context.resolve(path), charset(encoding));
	}

	public static void writeText(FileContext context, String content, String path, int encoding, boolean append) throws IOException
	{
		// CREATE makes a missing file; append false adds TRUNCATE_EXISTING so content replaces the
		// old text, append true adds it at the end.
		Files.writeString(context.resolve(path), content, charset(encoding), StandardOpenOption.CREATE,
			append ? StandardOpenOption.APPEND : StandardOpenOption.TRUNCATE_EXISTING, StandardOpenOption.WRITE);
	}
}
