import java.io.IOException;
import java.util.Hashtable;
import java.util.Vector;

import javax.bluetooth.BluetoothStateException;
import javax.bluetooth.DataElement;
import javax.bluetooth.DeviceClass;
import javax.bluetooth.DiscoveryAgent;
import javax.bluetooth.DiscoveryListener;
import javax.bluetooth.LocalDevice;
import javax.bluetooth.RemoteDevice;
import javax.bluetooth.ServiceRecord;
import javax.bluetooth.UUID;
import javax.microedition.io.Connector;
import javax.microedition.io.StreamConnection;

public class btClient extends btCon implements DiscoveryListener {

	/** For each player name, the URL to connect appropriate server. */
	private Hashtable serverAddress;
	/** Player names. */
	private Vector opponentNames;
	/** Used to store needed information about current service discovery process. */
	private int actualTransID = 0;
	/** Shows that service discovery was canceled. */
	private boolean searchCanceled;
	/** Used to store needed information about current service discovery process. */
	private int actualDevice;
	/** List that should contain the devices that we need to search the services on (although list can be null). */
	private RemoteDevice[] devicesDiscovered;

	/**
	 * Searches for opponent devices running appropriate server applications. Throws exception if search canceled.
	 * @return the list of opponent player names, empty if there is no that kind of opponent
	 * @throws BluetoothStateException if Bluetooth is turned off or other Bluetooth failure
	 * @throws SCEx if the search process is interrupted
	 */
	public Vector search() throws BluetoothStateException, SCEx {
		// Fresh collections each search, so results never carry over from an earlier search.
		opponentNames = new Vector();
		serverAddress = new Hashtable();
		searchCanceled = false;

		localDevice = LocalDevice.getLocalDevice();
		localDevice.getDiscoveryAgent().startInquiry(DiscoveryAgent.GIAC, this);
		
		synchronized(this) {
			try {
				// Blocks until inquiryCompleted, serviceSearchCompleted or a failed service search
				// calls notify; an interrupt also ends the wait.
				this.wait();
			} catch (InterruptedException e) {
			}
		}
		
		if (searchCanceled)
			throw new SCEx();

		return opponentNames;
	}
	
	/* (non-Javadoc)
	 * @see javax.bluetooth.DiscoveryListener#deviceDiscovered(javax.bluetooth.RemoteDevice, javax.bluetooth.DeviceClass)
	 */
	public void deviceDiscovered(RemoteDevice device, DeviceClass deviceClass) {
		// Nothing to do...
	}

	/* (non-Javadoc)
	 * @see javax.bluetooth.DiscoveryListener#servicesDiscovered(int, javax.bluetooth.ServiceRecord[])
	 */
	public void servicesDiscovered(int transID, ServiceRecord[] records) {
		for (int i = 0; i < records.length; i++) {
			// Gets player name.
			DataElement dataElement = records[i].getAttributeValue(btCon.PLAYER_NAME_KEY);
			
			opponentNames.addElement(dataElement.getValue());
			// A duplicate player name is added to the list twice, but its URL replaces the earlier
			// one.
			serverAddress.put(dataElement.getValue(), records[i].getConnectionURL(ServiceRecord.NOAUTHENTICATE_NOENCRYPT, false));
		}
	}

	/* (non-Javadoc)
	 * @see javax.bluetooth.DiscoveryListener#serviceSearchCompleted(int, int)
	 */
	public void serviceSearchCompleted(int transID, int responseCode) {
		// The index is advanced before the test, so with 3 devices the third completion makes it 3
		// and wakes search. A terminated search never counts as done.
		if (++actualDevice >= devicesDiscovered.length && responseCode != SERVICE_SEARCH_TERMINATED) { // All devices done
			synchronized (this) {
				this.notify();
			}
		}
		else if (responseCode == SERVICE_SEARCH_TERMINATED) {
			// Our search was canceled.
			searchCanceled = true;
			synchronized (this) {
				this.notify();
			}
		}
		else
			searchServiceOnDevice(actualDevice);
	}

	/* (non-Javadoc)
	 * @see javax.bluetooth.DiscoveryListener#inquiryCompleted(int)
	 */
	public void inquiryCompleted(int discType) {
		if (discType == INQUIRY_COMPLETED) {
			// Only cached devices are searched. If none are cached, search returns an empty list.
			devicesDiscovered = localDevice.getDiscoveryAgent().retrieveDevices(DiscoveryAgent.CACHED);

			if (devicesDiscovered != null) {
				actualDevice = 0;
				searchServiceOnDevice(actualDevice);
			}
			else {
				synchronized (this) {
					this.notify();
				}
			}
		}
		else if (discType == INQUIRY_TERMINATED) {
			// Our search was canceled.
			searchCanceled = true;
			synchronized (this) {
				this.notify();
			}
		}
	}

	/**
	 * Search that device for game services.
	 * @param device the device index in the devices array
	 */
	private void searchServiceOnDevice(int device) {
		DiscoveryAgent agent = localDevice.getDiscoveryAgent();
		try {
			// The transaction id is kept so stop can cancel this service search. Only records with
			// GAME_UUID are returned, with the name attribute requested.
			actualTransID = agent.searchServices(new int[] { PLAYER_NAME_KEY },
					new UUID[] { GAME_UUID }, devicesDiscovered[device], this);
		} catch (BluetoothStateException e) {
			e.printStackTrace();
			
			// Wakes search with the names found so far instead of leaving it blocked.
			synchronized (this) {
				this.notify();
			}
		}
	}

	/**
	 * Connects to opponent server application. This must be called from different thread of UI thread, because this will
	 * block.
	 */
	public void run() {
		// Gets connection data from player selected.
		try {
			// playerName must be a name returned by the last search.
			conn = (StreamConnection) Connector.open((String) serverAddress.get(playerName));

			fireConnectionEstablishedEvent();
		} catch (Exception e) {
			fireConnectionErrorEvent(e);
		}
	}

	/**
	 * Closes connection.
	 */
	public void stop() {
		// No connection yet means discovery may still be running, so both the inquiry and the
		// current service search are canceled.
		if (conn == null) {
			if (localDevice == null) // No search yet, nothing to cancel.
				return;
			DiscoveryAgent agent = localDevice.getDiscoveryAgent();
			agent.cancelInquiry(this);
			agent.cancelServiceSearch(actualTransID);
		}
		else {
			try {
				conn.close();
			} catch (IOException e) {
			}
		}
	}

}
