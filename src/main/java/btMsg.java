import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public class btMsg implements Runnable {

	/** Constant that indicates that the incoming (or outgoing) data is a message. */
	private static final byte MESSAGE = 40;
	
	private DataInputStream input;
	
	private DataOutputStream output;
	
	private MsgLst messageListener;
	
	/** If should stop the receiving messages process. */
	private boolean stop;
	
	public btMsg(DataInputStream input, DataOutputStream output, MsgLst messageListener) {
		this.messageListener = messageListener;
		
		this.input = input;
		this.output = output;
		
		stop = false;
		// Receiving begins as soon as the object is built.
		new Thread(this).start();
	}
	
	/**
	 * Sends a message to the other device.
	 * 
	 * @param message
	 *            the message that should be sent
	 */
	public void sendMessage(String message) {
		try {
			// Indicates to other device that is a message that is coming.
			output.writeByte(MESSAGE);
			output.writeUTF(message);

			// Force data be sent.
			output.flush();
		} catch (IOException e) {
			messageListener.connectionError(e);
		}
	}
	
	/**
	 * Receives messages from the other device. Calls appropriate listener interface if a message is received;
	 * a read error ends the receiving and, unless stopped, is passed to the listener.
	 * @see MsgLst
	 */
	public void run() {
		while (!stop) {
			try {
				switch (input.readByte()) {
				case MESSAGE:
					// Is a message.
					messageListener.messageReceived(input.readUTF());
					break;
				}
			} catch (IOException e) {
				if (!stop)
					messageListener.connectionError(e);
				return;
			}
		}
	}
	
	/**
	 * Stops the receiving messages process.
	 */
	public void stop() {
		// Set before closing, so the read failure caused by the close is not reported as an error.
		stop = true;
		try {
			input.close();
			output.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

}
