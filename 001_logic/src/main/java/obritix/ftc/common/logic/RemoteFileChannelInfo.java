/*
 * Holds what a channel needs to reach and open one remote file: the file's identifier, whether it
 * may be opened for writing, the server's host and port, and the key. The arrays are kept and
 * returned as the same instances, never copied.
 */
package obritix.ftc.common.logic;

/**
 * Where a remote file lies and how it may be opened.
 */
public final class RemoteFileChannelInfo {

	private final String host;

	private final int port;

	private final byte[] key;

	private final byte[] identifier;

	private final boolean writable;

	public RemoteFileChannelInfo(byte[] identifier, boolean writable, String host, int port,
					byte[] key) {

		this.identifier = identifier;
		this.writable = writable;
		this.host = host;
		this.port = port;
		this.key = key;
	}

	public String getHost() {

		return host;
	}

	public int getPort() {

		return port;
	}

	public byte[] getKey() {

		return key;
	}

	public byte[] getIdentifier() {

		return identifier;
	}

	public boolean isWritable() {

		return writable;
	}

}
