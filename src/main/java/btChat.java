import java.io.BufferedReader;
import java.io.InputStreamReader;

/**
 * Example: a chat between two devices. "host NAME" hosts a game as NAME, "join NAME" searches and joins NAME.
 * Each line read from standard input is sent as a message, each message received is printed.
 */
public class btChat implements ConLst, MsgLst {

	/** Shows that the connection was established. */
	private boolean connected;

	public static void main(String[] args) throws Exception {
		btChat chat = new btChat();
		btCon con;

		// Both arguments are required; any first argument other than "host" joins.
		if (args[0].equals("host"))
			con = new btServer();
		else {
			btClient client = new btClient();
			System.out.println("found: " + client.search());
			con = client;
		}

		// Waits for the connection (or its error).
		synchronized (chat) {
			// start() runs inside the monitor so a callback cannot notify before wait() begins;
			// the synchronized callbacks block until wait() releases it.
			con.start(args[1], chat);
			chat.wait();
		}
		// connectionError() wakes main without setting connected, so an error ends the program
		// here.
		if (!chat.connected)
			return;
		System.out.println("connected");

		btMsg msg = new btMsg(con.getDataInputStream(), con.getDataOutputStream(), chat);
		BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
		String line;
		while ((line = in.readLine()) != null)
			msg.sendMessage(line);

		// End of standard input ends the chat; messaging stops before the connection.
		msg.stop();
		con.stop();
	}

	/* (non-Javadoc)
	 * @see ConLst#connectionEstablished()
	 */
	public synchronized void connectionEstablished() {
		connected = true;
		notify();
	}

	/* (non-Javadoc)
	 * @see ConLst#connectionError(java.lang.Exception)
	 */
	public synchronized void connectionError(Exception e) {
		System.out.println("error: " + e);
		notify();
	}

	/* (non-Javadoc)
	 * @see MsgLst#messageReceived(java.lang.String)
	 */
	public void messageReceived(String message) {
		System.out.println(message);
	}

}
