import static org.junit.Assert.*;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import javax.bluetooth.BluetoothConnectionException;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The jobs of the library, this JVM being one device on BlueCove's emulator and the example (btChat), in a JVM of its own,
 * the other.
 */
public class btTest implements ConLst, MsgLst {

	/** Events of this device's listeners, in order. */
	private BlockingQueue<Object> events = new LinkedBlockingQueue<Object>();
	/** Lines printed by the other device. */
	private BlockingQueue<String> lines = new LinkedBlockingQueue<String>();

	private Process peer;
	/** Standard input of the other device. */
	private PrintStream peerIn;

	@BeforeClass
	public static void startEmulator() throws Exception {
		// The emulator server runs in this JVM; the peer selects the emulator through -D instead.
		com.intel.bluetooth.emu.EmuServer.main(new String[0]);
		System.setProperty("bluecove.stack", "emulator");
	}

	@After
	public void stopPeer() {
		if (peer != null)
			peer.destroy();
	}

	public void connectionEstablished() {
		events.add("connected");
	}

	public void connectionError(Exception e) {
		events.add(e);
	}

	public void messageReceived(String message) {
		events.add(message);
	}

	@Test
	public void hostGame() throws Exception {
		// stop() before the host waits does nothing; before anyone joined, it fires no event and the service is not found.
		btServer server = new btServer();
		server.stop();
		server.start("Quit", this);
		// Gives the host time to start waiting before the second stop().
		Thread.sleep(2000);
		server.stop();

		server = new btServer();
		server.start("Bob", this);
		startPeer("join", "Bob");
		assertEquals("found: [Bob]", line());
		assertEquals("connected", event());
		assertEquals("connected", line());

		btMsg msg = new btMsg(server.getDataInputStream(), server.getDataOutputStream(), this);
		peerIn.println("hi");
		assertEquals("hi", event());

		// After, stop() closes the connection: the other side hears it.
		msg.stop();
		server.stop();
		peerIn.println("bye");
		// The peer notices the closed connection only when it sends, so "bye" brings the error.
		assertTrue(line().startsWith("error: "));
	}

	@Test
	public void searchGame() throws Exception {
		startPeer("host", "Alice");
		// A stop() before the search does nothing; one while it runs cancels it.
		final btClient client = new btClient();
		client.stop();
		new Thread() {
			public void run() {
				try {
					Thread.sleep(1000);
				} catch (InterruptedException e) {
				}
				client.stop();
			}
		}.start();
		try {
			client.search();
			fail("search not canceled");
		} catch (SCEx e) {
		}
		assertTrue(client.search().contains("Alice"));

		// Cancelled in the service search of the last device found: SCEx too.
		btClient late = new btClient() {
			public void inquiryCompleted(int discType) {
				super.inquiryCompleted(discType);
				// Stopping here cancels during the service search, after device inquiry finished.
				stop();
			}
		};
		try {
			late.search();
			fail("search not canceled");
		} catch (SCEx e) {
		}
	}

	@Test
	public void joinGame() throws Exception {
		startPeer("host", "Alice");
		btClient client = new btClient();
		client.search();
		client.start("Nobody", this);
		assertTrue(event() instanceof Exception);
		client.start("Alice", this);
		assertEquals("connected", event());
		assertEquals("connected", line());

		client.stop();
		peerIn.println("bye");
		assertTrue(line().startsWith("error: "));

		// Closing the peer's input ends its loop, so it stops and exits; joining afterwards must
		// fail.
		peerIn.close();
		peer.waitFor();
		client.start("Alice", this);
		assertTrue(event() instanceof BluetoothConnectionException);
	}

	@Test
	public void exchangeMessages() throws Exception {
		btServer server = new btServer();
		server.start("Carol", this);
		startPeer("join", "Carol");
		assertEquals("connected", event());
		btMsg msg = new btMsg(server.getDataInputStream(), server.getDataOutputStream(), this);

		msg.sendMessage("one");
		msg.sendMessage("two");
		peerIn.println("three");
		peerIn.println("four");
		// The peer prints "found" and "connected" before any message.
		line(); // found
		line(); // connected
		assertEquals("one", line());
		assertEquals("two", line());
		assertEquals("three", event());
		assertEquals("four", event());

		// The other side leaves: the receiving ends with an error, and so does a send.
		peerIn.close();
		peer.waitFor();
		assertTrue(event() instanceof IOException);
		msg.sendMessage("five");
		assertTrue(event() instanceof IOException);
		msg.stop();
	}

	/**
	 * Starts the example as the other device.
	 */
	private void startPeer(String mode, String name) throws IOException {
		// The peer uses this JDK and class path, and its standard error shows in the test output.
		peer = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "-cp", System.getProperty("java.class.path"),
				"-Dbluecove.stack=emulator", "btChat", mode, name).redirectError(ProcessBuilder.Redirect.INHERIT).start();
		// Autoflush sends each println to the peer at once.
		peerIn = new PrintStream(peer.getOutputStream(), true);
		final BufferedReader out = new BufferedReader(new InputStreamReader(peer.getInputStream()));
		// Drains the peer's output into lines, so the peer never blocks on a full pipe.
		new Thread() {
			public void run() {
				try {
					String line;
					while ((line = out.readLine()) != null)
						lines.add(line);
				} catch (IOException e) {
				}
			}
		}.start();
	}

	private String line() throws InterruptedException {
		return (String) next(lines);
	}

	private Object event() throws InterruptedException {
		return next(events);
	}

	private static Object next(BlockingQueue queue) throws InterruptedException {
		// Waits at most 60 seconds, so a missing event fails the test instead of hanging it.
		Object o = queue.poll(60, TimeUnit.SECONDS);
		assertNotNull("nothing came", o);
		return o;
	}

}
