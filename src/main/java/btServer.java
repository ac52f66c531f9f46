import java.io.IOException;

import javax.bluetooth.BluetoothStateException;
import javax.bluetooth.DataElement;
import javax.bluetooth.DiscoveryAgent;
import javax.bluetooth.LocalDevice;
import javax.bluetooth.ServiceRecord;
import javax.microedition.io.Connector;
import javax.microedition.io.StreamConnectionNotifier;

public class btServer extends btCon {

	/** Object that waits for connections from clients. */
	private StreamConnectionNotifier notifier;
	
	/**
	 * Closes the connection (closes the StreamConnectionNotifier if connection not established).
	 */
	public void stop() {
		// Leaves discoverable mode whether or not a client connected. Failures are ignored.
		try {
			LocalDevice.getLocalDevice().setDiscoverable(DiscoveryAgent.NOT_DISCOVERABLE);
		} catch (BluetoothStateException e1) {
		}
		try {
			if (notifier != null)
				notifier.close();
		} catch (IOException e) {
		}
		
		if (conn != null) {
			try {
				conn.close();
			} catch (IOException ex) {
				// Nothing to do...
			}
		}
	}

	/**
	 * Tries to create the connection with the client, using a StreamConnectionNotifier. The new connection is stored and can be obtained
	 * through getDataInputStream and getDataOutputStream.
	 */
	public void run() {
		try {
			// Set device as discoverable (so client can find it and play).
			localDevice = LocalDevice.getLocalDevice();
			// GIAC mode lets a client's GIAC inquiry find this device.
			localDevice.setDiscoverable(DiscoveryAgent.GIAC);

			// Opens the connection to accept clients.
			notifier = (StreamConnectionNotifier) Connector.open(serverUrl);
			// The name is set before acceptAndOpen, so clients see it in the service record.
			ServiceRecord record = localDevice.getRecord(notifier);

			// Sets player name (for opponent identification).
			record.setAttributeValue(PLAYER_NAME_KEY, new DataElement(DataElement.STRING, playerName));

			// Wait for a connection (until you stop the process or the connection occurs).
			try {
				// Blocks until a client connects. Closing the notifier in stop makes this throw,
				// and run returns without firing any event.
				conn = notifier.acceptAndOpen();
			} catch (IOException e) {
				// When stops the server, an exception is raised, so return and
				// no event is raised.
				return;
			}

			// The device can't be more discoverable.
			LocalDevice.getLocalDevice().setDiscoverable(DiscoveryAgent.NOT_DISCOVERABLE);

			// Closes the records notifier.
			notifier.close();
			
			fireConnectionEstablishedEvent();
		} catch (BluetoothStateException ex) {
			fireConnectionErrorEvent(ex);
			return;
		}catch(IOException e) {
			fireConnectionErrorEvent(e);
			return;
		}
	}

}
