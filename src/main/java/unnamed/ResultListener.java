package unnamed;

/**
 * Told by RequestHandler how a call ended: onResult with the method name and the raw response, or
 * onError with the message to show.
 */
public interface ResultListener
{
	public void onResult(String command, Object response) throws Exception;

	public void onError(String error);
}
