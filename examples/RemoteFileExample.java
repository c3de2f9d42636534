import static java.nio.charset.StandardCharsets.UTF_8;

import obritix.ftc.common.logic.RemoteFileChannel;
import obritix.ftc.common.logic.RemoteFileChannelImpl;
import obritix.ftc.common.logic.RemoteFileChannelInfo;

/**
 * Writes TEXT into FILE on a file server, then reads it back. Usage:
 * java -cp 001_logic/target/classes examples/RemoteFileExample.java HOST PORT KEY FILE TEXT
 */
public class RemoteFileExample {

	public static void main(String[] args) throws Exception {

		RemoteFileChannelInfo info = new RemoteFileChannelInfo(args[3].getBytes(UTF_8), true,
						args[0], Integer.parseInt(args[1]), args[2].getBytes(UTF_8));
		RemoteFileChannel file = new RemoteFileChannelImpl(info);
		file.open(false);
		byte[] text = args[4].getBytes(UTF_8);
		file.write(text);
		System.out.println("Size: " + file.getSize());
		byte[] back = new byte[text.length];
		file.read(back, 0);
		System.out.println("Read: " + new String(back, UTF_8));
		file.transferTo(0, file.getSize(), System.out);
		System.out.println();
		file.close();
	}

}
