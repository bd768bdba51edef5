package CyraLor;

/**
 * An answer of an API call: its status and body.
 */
public class ApiResponse
{
	public final int status;
	public final String body;

	/**
	 * Both fields are fixed once the response is made.
	 */
	public ApiResponse(int status, String body)
	{
		this.status = status;
		this.body = body;
	}
}
