/*
 * Declares the operations a client runs on a file held by a remote file server: opening it
 * read-only or read-write, closing it, reading and setting its size and position, reading and
 * writing byte ranges, and copying bytes between the file and streams or other channels. Reads and
 * writes each come in four forms, depending on whether a slice of the array and a position are
 * given. In the tests, a read or write at a given position leaves the current position where it
 * was.
 */
package obritix.ftc.common.logic;

import java.io.FileNotFoundException;
import java.io.InputStream;
import java.io.OutputStream;

import obritix.ftc.common.exception.FailureException;
import obritix.ftc.common.exception.FileLockedException;
import obritix.ftc.common.exception.MaxClientsReachedException;
import obritix.ftc.common.exception.PermissionException;

/**
 * A file kept on a remote file server. A position of -1 means the current position.
 */
public interface RemoteFileChannel {

	/**
	 * The exceptions cover a refused key or write permission, a missing file, a failed server and
	 * a server that already has as many clients as it may.
	 */
	boolean open(boolean readOnly) throws PermissionException, FileNotFoundException,
					FailureException, MaxClientsReachedException;

	boolean isOpen();

	void close() throws FailureException;

	void setSize(long size) throws PermissionException, FailureException;

	long getPosition();

	void setPosition(long position) throws FailureException;

	long getSize();

	/**
	 * Returns the number of bytes read, which the caller compares with the room it gave.
	 */
	int read(byte[] target) throws FailureException;

	int read(byte[] target, long position) throws FailureException;

	int read(byte[] target, int offset, int length) throws FailureException;

	int read(byte[] target, int offset, int length, long position) throws FailureException;

	int write(byte[] source) throws PermissionException, FailureException, FileLockedException;

	int write(byte[] source, long position) throws PermissionException, FailureException,
					FileLockedException;

	int write(byte[] source, int offset, int length) throws PermissionException,
					FailureException, FileLockedException;

	int write(byte[] source, int offset, int length, long position)
					throws PermissionException, FailureException, FileLockedException;

	long transferTo(long position, long count, OutputStream outputStream)
					throws FailureException;

	long transferTo(long position, long count, RemoteFileChannel target)
					throws FailureException, PermissionException, FileLockedException;

	/**
	 * Can move fewer than count bytes: a source that ends after 3 of 10 requested bytes yields 3.
	 */
	long transferFrom(InputStream source, long position, long count)
					throws PermissionException, FailureException, FileLockedException;

	long transferFrom(RemoteFileChannel source, long position, long count)
					throws PermissionException, FailureException, FileLockedException;

	/**
	 * The buffer size belongs to the channel and can be set before open.
	 */
	void setBufferSize(int bufferSize);

	int getBufferSize();

}
