/*
 * Runs a channel against a file server stub over a temporary folder whose file data starts as the
 * ten digits. The tests check opens, refusals, reads, writes, size, position, transfers and close.
 * Where a reply must be chosen byte by byte, a one-shot socket server on its own thread stands in
 * for the server instead.
 */
package obritix.ftc.common.logic;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.attribute.PosixFilePermissions;
import java.util.Random;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import obritix.ftc.common.exception.FailureException;
import obritix.ftc.common.exception.FileLockedException;
import obritix.ftc.common.exception.MaxClientsReachedException;
import obritix.ftc.common.exception.PermissionException;
import stubs.FileServerStub;

public class RemoteFileChannelImplTest {

	private static final byte[] KEY = "chave".getBytes(UTF_8);

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	private FileServerStub server;

	@Before
	public void start() throws IOException {

		Files.write(path("data"), "0123456789".getBytes(UTF_8));
		// With 2 passed last, a third simultaneous open in refusedOpensLeaveTheChannelClosed is
		// refused.
		server = new FileServerStub(0, folder.getRoot().toPath(), KEY, 2);
	}

	@After
	public void stop() throws IOException {

		server.close();
	}

	private Path path(String name) {

		return folder.getRoot().toPath().resolve(name);
	}

	private RemoteFileChannelImpl channel(String name, boolean writable, byte[] key) {

		return new RemoteFileChannelImpl(new RemoteFileChannelInfo(name.getBytes(UTF_8), writable,
						"localhost", server.getPort(), key));
	}

	private RemoteFileChannel open(String name, boolean readOnly) throws Exception {

		// Always builds a writable channel with the right key, so only readOnly decides the mode.
		RemoteFileChannel channel = channel(name, true, KEY);
		assertTrue(channel.open(readOnly));
		return channel;
	}

	/**
	 * A server of one connection that accepts the key and the open, answers the next request of
	 * 17 bytes with reply, and then sends nothing more.
	 */
	private static RemoteFileChannel openAtServerAnswering(boolean readOnly, byte... reply)
					throws Exception {

		// Port 0 takes a free port, read back below through getLocalPort.
		ServerSocket serverSocket = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
		Thread thread = new Thread(() -> {
			try (ServerSocket s = serverSocket; Socket socket = s.accept()) {
				DataInputStream in = new DataInputStream(socket.getInputStream());
				OutputStream out = socket.getOutputStream();
				// A block is an int count followed by that many bytes, as
				// ByteBufferUtils.writeBytes sends it; this first block is the key, and 0, the OK
				// code, accepts it.
				in.readFully(new byte[in.readInt()]);
				out.write(0);
				in.readByte();
				in.readFully(new byte[in.readInt()]);
				out.write(0);
				in.readFully(new byte[17]);
				// The reply goes out raw, so a test can give either a status byte or file data.
				out.write(reply);
				// Ends output so the client sees end of stream after the reply, then reads until
				// the client closes, keeping the socket open meanwhile.
				socket.shutdownOutput();
				while (in.read() != -1);
			} catch (IOException e) {
				// the client is gone
			}
		});
		// As a daemon, the thread cannot keep the JVM running if a test leaves the exchange
		// unfinished.
		thread.setDaemon(true);
		thread.start();
		RemoteFileChannel channel = new RemoteFileChannelImpl(new RemoteFileChannelInfo("data"
						.getBytes(UTF_8), true, "localhost", serverSocket.getLocalPort(), KEY));
		channel.open(readOnly);
		return channel;
	}

	private static void assertRefused(Class<? extends Exception> expected, RemoteFileChannel channel,
					boolean readOnly) {

		assertThrows(expected, () -> channel.open(readOnly));
		// A refused open must not leave the channel marked open.
		assertFalse(channel.isOpen());
	}

	@Test
	public void opensReadOnlyAndReadWrite() throws Exception {

		RemoteFileChannel reader = open("data", true);
		RemoteFileChannel writer = open("data", false);
		assertTrue(reader.isOpen() && writer.isOpen());
		reader.close();
		writer.close();
	}

	@Test
	public void readWriteOpenOfAChannelNotWritableIsRefusedBeforeConnecting() throws Exception {

		// With no server, a connection attempt would throw FailureException.
		server.close();
		assertRefused(PermissionException.class, channel("data", false, KEY), false);
	}

	@Test
	public void refusedOpensLeaveTheChannelClosed() throws Exception {

		RemoteFileChannel first = open("data", true);
		RemoteFileChannel second = open("data", true);
		// Two channels are already open, so a third reaches the stub's limit.
		assertRefused(MaxClientsReachedException.class, channel("data", true, KEY), true);
		first.close();
		second.close();
		// A wrong key is refused as a permission error.
		assertRefused(PermissionException.class, channel("data", true, "outra".getBytes(UTF_8)), true);
		assertRefused(FileNotFoundException.class, channel("missing", true, KEY), true);
		// Needs a POSIX file system; on others this call throws UnsupportedOperationException.
		Files.setPosixFilePermissions(path("data"), PosixFilePermissions.fromString("r--r--r--"));
		assertRefused(PermissionException.class, channel("data", true, KEY), false);
	}

	@Test
	public void writesAndReadsAtTheCurrentAndAtAGivenPosition() throws Exception {

		RemoteFileChannel channel = open("data", false);
		channel.write("ab".getBytes(UTF_8));
		channel.write("XY".getBytes(UTF_8), 6);
		// Starting from 0123456789, ab at 0 gives ab23456789, XY at 6 gives ab2345XY89, and cd at
		// the current position 2 gives abcd45XY89. So the write at 6 did not move the current
		// position.
		channel.write("cd".getBytes(UTF_8));
		byte[] all = new byte[10];
		assertEquals(10, channel.read(all, 0));
		assertEquals("abcd45XY89", new String(all, UTF_8));
		byte[] next = new byte[2];
		// The read at position 0 left the current position at 4, so this reads 45.
		channel.read(next);
		assertEquals("45", new String(next, UTF_8));
		channel.close();
	}

	@Test
	public void writeIsRefusedOnAReadOnlyOpenAndOnAFileHeldByAnother() throws Exception {

		RemoteFileChannel reader = open("data", true);
		assertThrows(PermissionException.class, () -> reader.write(new byte[1]));
		reader.close();
		RemoteFileChannel holder = open("data", false);
		RemoteFileChannel other = open("data", false);
		// The write by other is refused while holder has the file open read-write, even though
		// holder has written nothing.
		assertThrows(FileLockedException.class, () -> other.write(new byte[1], 0));
		holder.close();
		other.close();
	}

	@Test
	public void writeRefusedByTheServerThrows() throws Exception {

		// Status 5 is NO_PERMISSION and status 1 is FAILURE in ErrorCode; each makes the write
		// throw the matching exception.
		assertThrows(PermissionException.class, () -> openAtServerAnswering(false, (byte) 5).write(
						new byte[1]));
		assertThrows(FailureException.class, () -> openAtServerAnswering(false, (byte) 1).write(
						new byte[1]));
	}

	@Test
	public void getsAndSetsSizeAndPosition() throws Exception {

		RemoteFileChannel channel = open("data", false);
		assertEquals(10, channel.getSize());
		channel.setSize(4);
		assertEquals(4, channel.getSize());
		channel.setPosition(3);
		assertEquals(3, channel.getPosition());
		channel.close();
		// The new size reaches the file on disk.
		assertEquals(4, Files.size(path("data")));
	}

	@Test
	public void transfersToAndFromStreamsAndChannelsInSeveralChunks() throws Exception {

		byte[] data = new byte[1000];
		new Random(1).nextBytes(data);
		// copy must exist first, since opening a missing file throws FileNotFoundException.
		Files.write(path("copy"), new byte[0]);
		RemoteFileChannelImpl channel = channel("data", true, KEY);
		// Sets a 64-byte buffer, well below the 1000 bytes each transfer moves.
		channel.setBufferSize(64);
		channel.open(false);
		assertEquals(1000, channel.transferFrom(new ByteArrayInputStream(data), 0, 1000));
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		assertEquals(1000, channel.transferTo(0, 1000, out));
		assertArrayEquals(data, out.toByteArray());

		RemoteFileChannel copy = open("copy", false);
		assertEquals(1000, channel.transferTo(0, 1000, copy));
		// Emptying data means the final check sees only the bytes that came back from copy.
		channel.setSize(0);
		assertEquals(1000, channel.transferFrom(copy, 0, 1000));
		channel.close();
		copy.close();
		assertArrayEquals(data, Files.readAllBytes(path("data")));
	}

	/**
	 * The timeout ends the test if the transfer keeps waiting for bytes that never come.
	 */
	@Test(timeout = 10000)
	public void readAndTransferFromEndWhenTheServerHangsUp() throws Exception {

		RemoteFileChannel source = openAtServerAnswering(true, "abc".getBytes(UTF_8));
		RemoteFileChannel target = open("data", false);
		// The server sends only abc and then ends its output, so 3 of the 10 requested bytes are
		// moved, overwriting the first three digits.
		assertEquals(3, target.transferFrom(source, 0, 10));
		target.close();
		assertEquals("abc3456789", new String(Files.readAllBytes(path("data")), UTF_8));
	}

	@Test
	public void closeEndsTheChannelAndASecondCloseThrows() throws Exception {

		RemoteFileChannel channel = open("data", true);
		channel.close();
		assertFalse(channel.isOpen());
		assertThrows(IllegalStateException.class, channel::close);
	}

}
