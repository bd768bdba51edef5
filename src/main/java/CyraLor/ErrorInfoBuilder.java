package CyraLor;

/**
 * Builds an ErrorInfo from its message and code; its area is OAuth.
 */
public class ErrorInfoBuilder
{
	private final String message;
	private int code;

	private ErrorInfoBuilder(String message)
	{
		this.message = message;
	}

	public static ErrorInfoBuilder withMessage(String message)
	{
		return new ErrorInfoBuilder(message);
	}

	public ErrorInfoBuilder code(int code)
	{
		this.code = code;
		return this;
	}

	public ErrorInfo build()
	{
		return new ErrorInfo(ErrorCategory.OAUTH, code, message);
	}
}
