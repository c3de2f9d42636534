/*
 * Client end of a remote file channel that talks to a file server over one blocking TCP socket per
 * opened file. open connects, sends the access key and checks a one-byte status, then sends the
 * open opcode with the file identifier and checks a second status. Only after that do the other
 * operations work; each builds a small request in the shared operationBuffer, sends it, then reads
 * a status byte, a long, or raw file bytes. close sends CLOSE and then release drops the socket
 * and buffer. The transfer methods copy in chunks, through operationBuffer when reading from the
 * server and through dataBuffer when writing to it.
 */
package obritix.ftc.common.logic;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.ByteBuffer;
import java.nio.channels.SocketChannel;

import obritix.ftc.common.exception.FailureException;
import obritix.ftc.common.exception.FileLockedException;
import obritix.ftc.common.exception.MaxClientsReachedException;
import obritix.ftc.common.exception.PermissionException;
import obritix.ftc.utils.ByteBufferUtils;

/**
 * Every call shares one socket and one operationBuffer, so calls running at the same time on one
 * instance would mix their bytes.
 */
public final class RemoteFileChannelImpl implements RemoteFileChannel {

	private String host;

	private int port;

	/**
	 * Sent as the very first message after connecting; no file request is made until the server
	 * answers OK to it.
	 */
	private byte[] key;

	private byte[] identifier;

	/**
	 * Permission given at construction, checked in open; readOnly below is the mode actually
	 * chosen there and is what write, setSize and transferFrom check.
	 */
	private boolean writable;

	/**
	 * Set only after both handshake steps succeed; close and release clear it.
	 */
	private boolean open;

	private boolean readOnly;

	private SocketChannel channel;

	/**
	 * operationBuffer carries opcodes, headers, status bytes and transferTo chunks; dataBuffer
	 * stages transferFrom chunks. Both are allocated in open.
	 */
	private ByteBuffer operationBuffer, dataBuffer;

	/**
	 * Read only when open allocates dataBuffer, so a change made after open takes effect at the
	 * next open.
	 */
	private int bufferSize = 1048576;

	/**
	 * Capacity of operationBuffer, which also caps each transferTo chunk.
	 */
	private static int MAX_OP_SIZE = 256;

	@SuppressWarnings("unused")
	private int clientTimeout = 40000;

	/**
	 * Only stores the values; no connection is made until open.
	 */
	public RemoteFileChannelImpl(byte[] identifier, boolean writable, String host, int port,
					byte[] key) {

		this.host = host;
		this.port = port;
		this.key = key;
		this.identifier = identifier;
		this.writable = writable;
	}

	public RemoteFileChannelImpl(RemoteFileChannelInfo info) {

		this.host = info.getHost();
		this.port = info.getPort();
		this.key = info.getKey();
		this.identifier = info.getIdentifier();
		this.writable = info.isWritable();
	}

	/**
	 * Two round trips, key then open request; any failure releases the socket before throwing, so
	 * a failed open leaves no connection behind. Example: readOnly false on a non-writable file
	 * throws PermissionException before connecting. A normal return is always true.
	 */
	@Override
	public boolean open(boolean readOnly) throws PermissionException, FileNotFoundException,
					FailureException, MaxClientsReachedException {

		if (!readOnly && !writable)
			throw new PermissionException("O arquivo não pode ser aberto para escrita.");

		try {
			// SocketChannel.open with an address returns a connected, blocking channel, so the
			// later read loops wait for data instead of spinning.
			channel = SocketChannel.open(new InetSocketAddress(host, port));
		} catch (IOException e) {
			throw new FailureException(e);
		}
		operationBuffer = ByteBuffer.allocate(MAX_OP_SIZE);
		dataBuffer = ByteBuffer.allocate(bufferSize);

		Operation operation;
		if (readOnly)
			operation = Operation.OPEN_READ_ONLY;
		else
			operation = Operation.OPEN_READ_WRITE;

		// autentica com a chave de acesso
		ErrorCode errorCode = null;
		try {
			ByteBufferUtils.writeBytes(operationBuffer, channel, key);
			errorCode = checkReturnCode();
		} catch (IOException e) {
			release();
			throw new FailureException(e);
		}
		// Status codes other than the expected ones end up as IllegalStateException.
		if (!ErrorCode.OK.equals(errorCode)) {
			release();
			if (errorCode.equals(ErrorCode.INVALID_KEY)) {
				throw new PermissionException("Chave de acesso inválida.");
			} else if (errorCode.equals(ErrorCode.MAX_CLIENTS_REACHED)) {
				throw new MaxClientsReachedException(
								"Número máximo de clientes no servidor atingido.");
			} else if (errorCode.equals(ErrorCode.FAILURE)) {
				throw new FailureException(
								"Falha no servidor ao tentar se autenticar com a chave fornecida.");
			} else {
				throw new IllegalStateException("Código de erro inválido " + errorCode);
			}
		}

		// solicita a abertura do arquivo
		try {
			// The opcode goes into the buffer first and the byte size passed to the helper
			// accounts for it, so the opcode and the identifier leave together.
			operationBuffer.put(operation.getCode());
			ByteBufferUtils.writeBytes(operationBuffer, channel, PrimitiveTypeSize.BYTE.getSize(),
							identifier);
			errorCode = checkReturnCode();
		} catch (IOException e) {
			release();
			throw new FailureException(e);
		}
		if (!ErrorCode.OK.equals(errorCode)) {
			release();
			if (errorCode.equals(ErrorCode.FILE_NOT_FOUND)) {
				throw new FileNotFoundException("O arquivo não existe.");
			} else if (errorCode.equals(ErrorCode.NO_PERMISSION)) {
				throw new PermissionException("Sem permissão para abrir o arquivo.");
			} else if (errorCode.equals(ErrorCode.FAILURE)) {
				throw new FailureException("Falha no servidor ao tentar abrir o arquivo.");
			} else {
				throw new IllegalStateException("Código de erro inválido " + errorCode);
			}
		}

		// Reached only when both statuses were OK; readOnly recorded here governs every later
		// write check.
		open = true;
		this.readOnly = readOnly;

		return true;
	}

	@Override
	public boolean isOpen() {

		return open;
	}

	@Override
	public void close() throws FailureException {

		// Throws before open and after any release, since release sets channel to null, so calling
		// close twice fails the second time.
		if (channel == null) {
			throw new IllegalStateException("Não é possível fechar um arquivo que não foi aberto.");
		}

		// Cleared first so the channel reports closed even when the CLOSE exchange fails.
		open = false;

		ErrorCode errorCode = ErrorCode.FAILURE;
		try {
			ByteBufferUtils.writeByte(operationBuffer, channel, Operation.CLOSE.getCode());
			errorCode = checkReturnCode();
		} catch (IOException e) {
			release();
			throw new FailureException(e);
		}
		release();
		// Only a FAILURE status raises; any other non-OK code is taken as closed.
		if (ErrorCode.FAILURE.equals(errorCode)) {
			throw new FailureException("Falha no fechamento do canal do arquivo.");
		}
	}

	/**
	 * Reads one status byte and clears the buffer, so the next request starts at position 0.
	 */
	private ErrorCode checkReturnCode() throws IOException {

		byte code = ByteBufferUtils.readByte(operationBuffer, channel);
		ErrorCode errorCode = ErrorCode.valueOf(code);
		operationBuffer.clear();
		return errorCode;
	}

	/**
	 * Close errors are swallowed; the finally block always resets the state, leaving dataBuffer in
	 * place.
	 */
	private void release() {

		try {
			channel.close();
		} catch (IOException e) {
			// ignore
		} finally {
			open = false;
			operationBuffer = null;
			channel = null;
		}
	}

	/**
	 * Frame is the opcode plus the new size as a long; any non-OK status becomes FailureException.
	 */
	@Override
	public void setSize(long size) throws PermissionException, FailureException {

		if (readOnly)
			throw new PermissionException("Arquivo foi aberto somente para a leitura.");
		operationBuffer.put(Operation.SET_SIZE.getCode());
		// escreve o novo tamanho do arquivo
		try {
			ByteBufferUtils.writeLong(operationBuffer, channel, PrimitiveTypeSize.BYTE.getSize(),
							size);
			ErrorCode errorCode = checkReturnCode();
			if (!errorCode.equals(ErrorCode.OK))
				throw new FailureException("Falha ao alterar o tamanho do arquivo.");
		} catch (IOException e) {
			throw new FailureException(e);
		}
	}

	/**
	 * The reply is a bare long with no status byte; an I/O error is printed and -1 is returned.
	 */
	@Override
	public long getPosition() {

		try {
			ByteBufferUtils.writeByte(operationBuffer, channel, Operation.GET_POSITION.getCode());
			return ByteBufferUtils.readLong(operationBuffer, channel);
		} catch (IOException e) {
			e.printStackTrace();
		}
		return -1;
	}

	/**
	 * Same frame shape and status handling as setSize, with the position as the long.
	 */
	@Override
	public void setPosition(long position) throws FailureException {

		try {
			operationBuffer.put(Operation.SET_POSITION.getCode());
			ByteBufferUtils.writeLong(operationBuffer, channel, PrimitiveTypeSize.BYTE.getSize(),
							position);
			ErrorCode errorCode = checkReturnCode();
			if (!errorCode.equals(ErrorCode.OK))
				throw new FailureException("Falha ao alterar o tamanho do arquivo.");
		} catch (IOException e) {
			throw new FailureException(e);
		}
	}

	/**
	 * Returns -1 on an I/O error without reporting it; the buffer is cleared after the long is
	 * read.
	 */
	@Override
	public long getSize() {

		try {
			ByteBufferUtils.writeByte(operationBuffer, channel, Operation.GET_SIZE.getCode());
			long size = ByteBufferUtils.readLong(operationBuffer, channel);
			operationBuffer.clear();
			return size;
		} catch (IOException e) {
			return -1;
		}

	}

	/**
	 * The overloads fill in offset 0, the whole array length and a position of -1 where none is
	 * given.
	 */
	@Override
	public int read(byte[] target) throws FailureException {

		return read(target, 0, target.length, -1);
	}

	@Override
	public int read(byte[] target, long position) throws FailureException {

		return read(target, 0, target.length, position);
	}

	@Override
	public int read(byte[] target, int offset, int length) throws FailureException {

		return read(target, offset, length, -1);
	}

	/**
	 * The header is opcode, position and length as a long, 17 bytes; no status byte is read, the
	 * server's raw bytes follow directly.
	 */
	@Override
	public int read(byte[] target, int offset, int length, long position) throws FailureException {

		operationBuffer.put(Operation.READ.getCode());
		operationBuffer.putLong(position);
		operationBuffer.putLong(length);
		// flip sets the limit to the 17 bytes just put so write sends exactly the header.
		operationBuffer.flip();

		try {
			channel.write(operationBuffer);
		} catch (IOException e) {
			throw new FailureException(e);
		} finally {
			// Cleared in finally so a failed send still leaves the buffer empty for the next
			// request.
			operationBuffer.clear();
		}

		// Wrapping limits reads to target[offset, offset+length). Example: length 1000 arriving as
		// 600 then 400 returns 1000; length 0 reads nothing and returns 0.
		ByteBuffer dstBuffer = ByteBuffer.wrap(target, offset, length);
		try {
			int bytesRead = 0;
			int totalRead = 0;

			do {
				bytesRead = channel.read(dstBuffer);
				// A server that hangs up ends the read with what came, or -1 if nothing did.
				if (bytesRead == -1)
					return totalRead == 0 ? -1 : totalRead;
				totalRead += bytesRead;
			} while (totalRead < length);

			return totalRead;

		} catch (IOException e) {
			throw new FailureException(e);
		}

	}

	@Override
	public int write(byte[] source) throws PermissionException, FailureException,
					FileLockedException {

		return write(source, 0, source.length, -1);
	}

	@Override
	public int write(byte[] source, long position) throws PermissionException, FailureException,
					FileLockedException {

		return write(source, 0, source.length, position);
	}

	@Override
	public int write(byte[] source, int offset, int length) throws PermissionException,
					FailureException, FileLockedException {

		return write(source, offset, length, -1);
	}

	/**
	 * Header is opcode, position and length; the helper gets 1+8 as the byte count already in the
	 * buffer. The payload is sent only after the status byte below.
	 */
	@Override
	public int write(byte[] source, int offset, int length, long position)
					throws PermissionException, FailureException, FileLockedException {

		if (readOnly)
			throw new PermissionException("Arquivo foi aberto somente para a leitura.");

		operationBuffer.put(Operation.WRITE.getCode());
		operationBuffer.putLong(position);
		byte code;
		try {
			ByteBufferUtils.writeLong(operationBuffer, channel, PrimitiveTypeSize.BYTE.getSize()
							+ PrimitiveTypeSize.LONG.getSize(), length);
			code = ByteBufferUtils.readByte(operationBuffer, channel);
		} catch (IOException e) {
			throw new FailureException(e);
		}

		ErrorCode errorCode = ErrorCode.valueOf(code);

		// The data is sent only after an OK status.
		if (errorCode.equals(ErrorCode.FILE_LOCKED)) {
			throw new FileLockedException("Arquivo reservado para outro usuário.");
		} else if (ErrorCode.NO_PERMISSION.equals(errorCode)) {
			throw new PermissionException("Sem permissão para escrever no arquivo.");
		} else if (!ErrorCode.OK.equals(errorCode)) {
			throw new FailureException("Falha no servidor ao tentar escrever no arquivo.");
		}

		// Repeats until the whole slice is on the socket.
		ByteBuffer srcBuffer = ByteBuffer.wrap(source, offset, length);
		try {
			int bytesWritten = 0;
			int totalWritten = 0;

			do {
				bytesWritten = channel.write(srcBuffer);
				totalWritten += bytesWritten;
			} while (totalWritten < length);

			return totalWritten;

		} catch (IOException e) {
			throw new FailureException(e);
		}
	}

	/**
	 * Sends the same header as read, then pulls raw bytes through operationBuffer and forwards
	 * each chunk to the stream. Example with count 600 and full reads: 256, 256, then a limit of
	 * 88. End of stream stops early and returns the bytes copied.
	 */
	@Override
	public long transferTo(long position, long count, OutputStream outputStream)
					throws FailureException {

		operationBuffer.put(Operation.READ.getCode());
		operationBuffer.putLong(position);
		long totalBytesWritten;
		try {
			ByteBufferUtils.writeLong(operationBuffer, channel, PrimitiveTypeSize.BYTE.getSize()
							+ PrimitiveTypeSize.LONG.getSize(), count);

			totalBytesWritten = 0;

		} catch (IOException e) {
			throw new FailureException(e);
		}
		while (totalBytesWritten < count) {
			operationBuffer.clear();
			if (operationBuffer.capacity() > count - totalBytesWritten)
				operationBuffer.limit((int) (count - totalBytesWritten));
			int read;
			try {
				read = channel.read(operationBuffer);
			} catch (IOException e) {
				throw new FailureException(e);
			}
			if (read == -1)
				break;
			totalBytesWritten += read;
			try {
				outputStream.write(operationBuffer.array(), 0, read);
			} catch (IOException e) {
				throw new FailureException(e);
			}
		}
		// Leaves the buffer empty for the next request.
		operationBuffer.clear();
		return totalBytesWritten;
	}

	/**
	 * Each chunk is written into target at position plus the bytes already copied, so data lands
	 * at the same offsets there; target's write exceptions propagate.
	 */
	@Override
	public long transferTo(long position, long count, RemoteFileChannel target)
					throws FailureException, PermissionException, FileLockedException {

		operationBuffer.put(Operation.READ.getCode());
		operationBuffer.putLong(position);

		long totalBytesWritten;
		try {
			ByteBufferUtils.writeLong(operationBuffer, channel, PrimitiveTypeSize.BYTE.getSize()
							+ PrimitiveTypeSize.LONG.getSize(), count);

			totalBytesWritten = 0;

		} catch (IOException e) {
			throw new FailureException(e);
		}

		while (totalBytesWritten < count) {
			// Chunks are at most the 256-byte capacity. When fewer bytes remain, the limit shrinks
			// to that count.
			if (operationBuffer.capacity() > count - totalBytesWritten)
				operationBuffer.limit((int) (count - totalBytesWritten));

			int read;
			try {
				read = channel.read(operationBuffer);
			} catch (IOException e) {
				throw new FailureException(e);
			} finally {
				operationBuffer.clear();
			}
			if (read == -1)
				break;

			// clear only reset position and limit, so the array still holds the chunk at indices 0
			// to read-1.
			target.write(operationBuffer.array(), 0, read, position + totalBytesWritten);

			totalBytesWritten += read;

		}

		return totalBytesWritten;
	}

	/**
	 * Each chunk goes through write with an advancing position, so each one is its own request.
	 * Example with the default size and count 3000000: 1048576, 1048576, then 902848.
	 */
	@Override
	public long transferFrom(InputStream source, long position, long count)
					throws PermissionException, FailureException, FileLockedException {

		if (readOnly)
			throw new PermissionException("Arquivo foi aberto somente para a leitura.");

		// Uses dataBuffer's backing array, so the chunk size is the size fixed at open.
		byte[] bufferArray = dataBuffer.array();

		long totalBytesRead = 0;
		// Copies in chunks of at most the dataBuffer capacity. The copy stops early at end of
		// stream and returns the bytes consumed.
		while (totalBytesRead < count) {
			int len = bufferArray.length;
			if (bufferArray.length > count - totalBytesRead)
				len = (int) (count - totalBytesRead);
			int read;
			try {
				read = source.read(bufferArray, 0, len);
			} catch (IOException e) {
				throw new FailureException(e);
			}
			if (read == -1)
				break;
			write(bufferArray, 0, read, position + totalBytesRead);
			totalBytesRead += read;
		}
		return totalBytesRead;
	}

	/**
	 * Reads from source on its own connection and writes each chunk here at position plus bytes
	 * copied; a -1 from source ends the copy early.
	 */
	@Override
	public long transferFrom(RemoteFileChannel source, long position, long count)
					throws PermissionException, FailureException, FileLockedException {

		if (readOnly)
			throw new PermissionException("Arquivo foi aberto somente para a leitura.");

		byte[] bufferArray = dataBuffer.array();

		long totalBytesRead = 0;
		while (totalBytesRead < count) {
			int len = bufferArray.length;
			if (bufferArray.length > count - totalBytesRead)
				len = (int) (count - totalBytesRead);
			int read = source.read(bufferArray, 0, len);
			if (read == -1)
				break;

			write(bufferArray, 0, read, position + totalBytesRead);
			totalBytesRead += read;
		}
		return totalBytesRead;
	}

	/**
	 * Only the dataBuffer allocated by the next open uses the new size.
	 */
	@Override
	public void setBufferSize(int bufferSize) {

		this.bufferSize = bufferSize;
	}

	@Override
	public int getBufferSize() {

		return bufferSize;
	}

}
