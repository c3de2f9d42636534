/*
 * STAND-IN for the real file server, which is outside code and not part of this project: a small
 * working server that serves the regular files of one folder over the client's protocol, for the
 * tests and the example. It mirrors the protocol's byte codes and uses none of the client's classes.
 */
package stubs;

import static java.nio.charset.StandardCharsets.UTF_8;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.Closeable;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.attribute.PosixFilePermission;
import java.util.Arrays;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Serves the regular files of a folder on a loopback port, one thread a connection. Usage:
 * FileServerStub PORT FOLDER KEY MAX_CLIENTS.
 */
public final class FileServerStub implements Closeable {

	private static final byte OPEN_READ_ONLY = 1, OPEN_READ_WRITE = 2, CLOSE = 3, SET_SIZE = 4,
					GET_POSITION = 5, SET_POSITION = 6, GET_SIZE = 7, READ = 8, WRITE = 9;

	private static final byte OK = 0, FAILURE = 1, INVALID_KEY = 2, MAX_CLIENTS_REACHED = 3,
					FILE_NOT_FOUND = 4, NO_PERMISSION = 5, FILE_LOCKED = 6;

	private static final int CHUNK = 65536;

	private final ServerSocket serverSocket;

	private final Path folder;

	private final byte[] key;

	private final int maxClients;

	private final AtomicInteger clients = new AtomicInteger();

	/** The connection that holds each file open for writing. */
	private final Map<Path, Connection> writers = new ConcurrentHashMap<>();

	/**
	 * Starts serving at once; port 0 takes a free port.
	 */
	public FileServerStub(int port, Path folder, byte[] key, int maxClients) throws IOException {

		this.serverSocket = new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
		this.folder = folder;
		this.key = key;
		this.maxClients = maxClients;
		new Thread(this::accept).start();
	}

	public static void main(String[] args) throws IOException {

		FileServerStub server = new FileServerStub(Integer.parseInt(args[0]), Paths.get(args[1]),
						args[2].getBytes(UTF_8), Integer.parseInt(args[3]));
		System.out.println("Serving " + args[1] + " on port " + server.getPort());
	}

	public int getPort() {

		return serverSocket.getLocalPort();
	}

	/**
	 * Stops accepting connections; those already open go on until their clients leave.
	 */
	@Override
	public void close() throws IOException {

		serverSocket.close();
	}

	private void accept() {

		try {
			while (true)
				new Thread(new Connection(serverSocket.accept())).start();
		} catch (IOException e) {
			// the server socket was closed
		}
	}

	private static byte[] readBytes(DataInputStream in) throws IOException {

		byte[] bytes = new byte[in.readInt()];
		in.readFully(bytes);
		return bytes;
	}

	private final class Connection implements Runnable {

		private final Socket socket;

		private boolean counted;

		private Path path;

		private RandomAccessFile file;

		private boolean readWrite;

		private long position;

		Connection(Socket socket) {

			this.socket = socket;
		}

		@Override
		public void run() {

			try (Socket s = socket) {
				DataInputStream in = new DataInputStream(new BufferedInputStream(s.getInputStream()));
				DataOutputStream out = new DataOutputStream(new BufferedOutputStream(s
								.getOutputStream()));
				out.write(authenticate(readBytes(in)));
				out.flush();
				if (!counted)
					return;
				for (byte op = in.readByte(); op != CLOSE; op = in.readByte()) {
					handle(op, in, out);
					out.flush();
				}
				release();
				out.write(OK);
				out.flush();
			} catch (IOException e) {
				// the client hung up
			} finally {
				release();
			}
		}

		private byte authenticate(byte[] given) {

			if (!Arrays.equals(given, key))
				return INVALID_KEY;
			if (clients.incrementAndGet() > maxClients) {
				clients.decrementAndGet();
				return MAX_CLIENTS_REACHED;
			}
			counted = true;
			return OK;
		}

		private void release() {

			if (counted)
				clients.decrementAndGet();
			counted = false;
			if (path != null)
				writers.remove(path, this);
			try {
				if (file != null)
					file.close();
			} catch (IOException e) {
				// nothing is left to undo
			}
		}

		private void handle(byte op, DataInputStream in, DataOutputStream out) throws IOException {

			switch (op) {
			case OPEN_READ_ONLY:
			case OPEN_READ_WRITE:
				out.write(open(new String(readBytes(in), UTF_8), op == OPEN_READ_WRITE));
				break;
			case SET_SIZE:
				out.write(setSize(in.readLong()));
				break;
			case SET_POSITION:
				position = in.readLong();
				out.write(OK);
				break;
			case GET_POSITION:
				out.writeLong(position);
				break;
			case GET_SIZE:
				out.writeLong(file.length());
				break;
			case READ:
				read(in.readLong(), in.readLong(), out);
				break;
			case WRITE:
				write(in.readLong(), in.readLong(), in, out);
				break;
			default:
				throw new IOException("Unknown operation " + op);
			}
		}

		private byte open(String name, boolean readWrite) {

			Path p = folder.resolve(name).toAbsolutePath().normalize();
			if (!Files.isRegularFile(p))
				return FILE_NOT_FOUND;
			try {
				// Checked on the bits, so that root is refused too.
				if (readWrite && !Files.getPosixFilePermissions(p).contains(
								PosixFilePermission.OWNER_WRITE))
					return NO_PERMISSION;
				file = new RandomAccessFile(p.toFile(), readWrite ? "rw" : "r");
			} catch (IOException e) {
				return FAILURE;
			}
			path = p;
			this.readWrite = readWrite;
			position = 0;
			if (readWrite)
				writers.putIfAbsent(p, this);
			return OK;
		}

		private boolean locked() {

			Connection writer = writers.get(path);
			return writer != null && writer != this;
		}

		private byte setSize(long size) {

			if (locked())
				return FILE_LOCKED;
			try {
				file.setLength(size);
				return OK;
			} catch (IOException e) {
				return FAILURE;
			}
		}

		/**
		 * Where a transfer of length bytes at the given position starts; -1 is the current
		 * position, which then advances.
		 */
		private long start(long at, long length) {

			if (at != -1)
				return at;
			position += length;
			return position - length;
		}

		/**
		 * Position -1 reads at the current position and advances it. Bytes past the end are zeros.
		 */
		private void read(long at, long length, DataOutputStream out) throws IOException {

			long from = start(at, length);
			byte[] chunk = new byte[(int) Math.min(length, CHUNK)];
			for (long done = 0; done < length;) {
				int n = (int) Math.min(chunk.length, length - done);
				file.seek(from + done);
				int got = Math.max(0, file.read(chunk, 0, n));
				Arrays.fill(chunk, got, n, (byte) 0);
				out.write(chunk, 0, n);
				done += n;
			}
		}

		/**
		 * Answers a status first; the data follows only when it is OK.
		 */
		private void write(long at, long length, DataInputStream in, DataOutputStream out)
						throws IOException {

			byte status = locked() ? FILE_LOCKED : readWrite ? OK : NO_PERMISSION;
			out.write(status);
			out.flush();
			if (status != OK)
				return;
			long from = start(at, length);
			byte[] chunk = new byte[(int) Math.min(length, CHUNK)];
			for (long done = 0; done < length;) {
				int n = (int) Math.min(chunk.length, length - done);
				in.readFully(chunk, 0, n);
				file.seek(from + done);
				file.write(chunk, 0, n);
				done += n;
			}
		}
	}

}
