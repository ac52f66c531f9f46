import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.bluetooth.LocalDevice;
import javax.bluetooth.UUID;
import javax.microedition.io.StreamConnection;

/**
 * Subclasses open conn in run() on their own thread and then report the result to the listener.
 */
abstract public class btCon implements Runnable {
	/** Service datas key for player name. */
	public static final int PLAYER_NAME_KEY = 0x33;

	protected LocalDevice localDevice;
	
	protected String playerName;
	
	/** UUID that defines service desired (game). */
	protected static final UUID GAME_UUID = new UUID(0x7C3434CCL);
	
	/** Thread created to make connections without blocking the UI thread. */
	private Thread thread;
	
	/** Listener that receives events when the connection is established. */
	private ConLst listener;
	
	/**
	 * Null until run() succeeds. Both stream getters need it set.
	 */
	protected StreamConnection conn;
	
	/** Service URL, contains device information and game service information. */
	protected static String serverUrl = "btspp://localhost:"+GAME_UUID.toString()+";name=mpgame;authorize=false";
	
	/**
	 * Gets the DataInputStream to receive messages from opponent.
	 * @return input data stream
	 * @throws IOException When an input connection can not be opened to the connector
	 */
	public DataInputStream getDataInputStream() throws IOException {
		return conn.openDataInputStream();
	}
	
	/**
	 * Gets the DataOutputStream to send messages to opponent.
	 * @return output data stream
	 * @throws IOException When an output connection can not be opened to the connector
	 */
	public DataOutputStream getDataOutputStream() throws IOException {
		return conn.openDataOutputStream();
	}

	/**
	 * Starts the creation of the connection through a new thread (to avoid blocking the UI).
	 * @param playerName the player name associated with a pair
	 * @param listener the listener that receives events when the connection is established
	 */
	public void start(String playerName, ConLst listener) {
		// Both fields are assigned before the thread starts, so run() sees them.
		this.listener = listener;
		this.playerName = playerName;
		thread = new Thread(this);
		thread.start();
	}
	
	/**
	 * Stops the creation of the connection.
	 */
	public abstract void stop();

	/**
	 * Fires appropriate event to the listener.
	 * @see ConLst#connectionEstablished()
	 */
	protected void fireConnectionEstablishedEvent() {
		// Called on the connection thread, not the UI thread.
		listener.connectionEstablished();
	}
	
	/**
	 * Fires appropriate event to the listener.
	 * @param e the exception that caused the error
	 * @see ConLst#connectionError(Exception)
	 */
	protected void fireConnectionErrorEvent(Exception e) {
		listener.connectionError(e);
	}

}
