/**
 * Listener for receiving events indicating that a connection was established or that a connection error happened.
 * 
 */
public interface ConLst
{
	/**
	 * Called when a connection has been established.
	 */
	public void connectionEstablished();
	/**
	 * Called if an error occurs during a connection attempt.
	 * @param e the exception that caused the error
	 */
	public void connectionError(Exception e);
}
