package obritix.ftc.utils;

import java.io.EOFException;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.channels.SocketChannel;

/**
 * Sends and receives the values of a request through a buffer. A write puts its value after the
 * offset bytes already in the buffer and sends them all; every call leaves the buffer cleared.
 */
public final class ByteBufferUtils {

	private ByteBufferUtils() {
	}

	public static void writeByte(ByteBuffer buffer, SocketChannel channel, byte value)
					throws IOException {

		buffer.position(0);
		buffer.put(value);
		send(buffer, channel);
	}

	public static void writeBytes(ByteBuffer buffer, SocketChannel channel, byte[] value)
					throws IOException {

		writeBytes(buffer, channel, 0, value);
	}

	/**
	 * Sends the length of value as an int, then its bytes.
	 */
	public static void writeBytes(ByteBuffer buffer, SocketChannel channel, int offset,
					byte[] value) throws IOException {

		buffer.position(offset);
		buffer.putInt(value.length);
		buffer.put(value);
		send(buffer, channel);
	}

	public static void writeLong(ByteBuffer buffer, SocketChannel channel, int offset, long value)
					throws IOException {

		buffer.position(offset);
		buffer.putLong(value);
		send(buffer, channel);
	}

	public static byte readByte(ByteBuffer buffer, SocketChannel channel) throws IOException {

		byte value = receive(buffer, channel, Byte.BYTES).get();
		buffer.clear();
		return value;
	}

	public static long readLong(ByteBuffer buffer, SocketChannel channel) throws IOException {

		long value = receive(buffer, channel, Long.BYTES).getLong();
		buffer.clear();
		return value;
	}

	private static void send(ByteBuffer buffer, SocketChannel channel) throws IOException {

		buffer.flip();
		while (buffer.hasRemaining())
			channel.write(buffer);
		buffer.clear();
	}

	private static ByteBuffer receive(ByteBuffer buffer, SocketChannel channel, int size)
					throws IOException {

		buffer.clear();
		buffer.limit(size);
		while (buffer.hasRemaining())
			if (channel.read(buffer) == -1)
				throw new EOFException("Conexão encerrada pelo servidor.");
		buffer.flip();
		return buffer;
	}

}
