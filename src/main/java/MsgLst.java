/**
 * Listener for receiving events indicating that an incoming message was received or that a connection error happened.
 *
 */
public interface MsgLst
{
	/**
	 * Called when a message is received from the other device.
	 * @param message the incoming message
	 */
	public void messageReceived(String message);
	/**
	 * Called if an error occurs during a connection attempt.
	 * @param e the exception that caused the error
	 */
	public void connectionError(Exception e);
}
