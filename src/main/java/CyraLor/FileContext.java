package CyraLor;

/**
 * Where relative file paths are read from: DEFAULT is the process's working directory.
 */
public class FileContext
{
	public static final FileContext DEFAULT = new FileContext(null);

	private final java.io.File base;

	public FileContext(java.io.File base)
	{
		this.base = base;
	}

	java.nio.file.Path resolve(String path)
	{
		return base == null ? java.nio.file.Path.of(path) : base.toPath().resolve(path);
	}
}
