package as.leap.utils;

import java.io.IOException;
import java.io.InputStream;
import java.security.DigestInputStream;
import java.security.MessageDigest;

public class Md5 {
	/**
	 * String md5 = Md5.encode("my string");
	 */
	private Md5() {
	}

	/**
	 * Hashes the string's bytes in the platform default charset, and any failure is rethrown
	 * unchecked.
	 */
	public static String encode(String src) {
		try {
			MessageDigest md = MessageDigest.getInstance("MD5");
			byte[] encrytStr = md.digest(src.getBytes());
			return toHex(encrytStr);
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	/**
	 * Computes the md5 checksum from an input stream. The input stream is
	 * closed after having been read (even on errors)
	 * 
	 * @param input
	 *            The input stream
	 * @return The md5 checksum of the stream
	 */
	public static String encode(InputStream input) {
		MessageDigest digest;
		DigestInputStream dis = null;
		try {
			digest = MessageDigest.getInstance("MD5");
			dis = new DigestInputStream(input, digest);
			final byte[] buffer = new byte[1024];

			// Reading through the DigestInputStream feeds every byte into digest, and the buffer
			// contents are discarded.
			while (dis.read(buffer) > 0)
				;

			return toHex(digest.digest());
		} catch (Exception e) {
			throw new RuntimeException(e);
		} finally {
			// Both streams are closed and errors on close are ignored. So the caller's stream is
			// always closed, even when hashing fails.
			if (input != null) {
				try {
					input.close();
				} catch (final IOException e) {
				}
			}
			if (dis != null) {
				try {
					dis.close();
				} catch (final IOException e) {
				}
			}
		}
	}

	/**
	 * Only the first sixteen entries are reachable, because both lookups mask the index to 0..15.
	 */
	private static final char[] hexDigits = { '0', '1', '2', '3', '4', '5',
			'6', '7', '8', '9', 'a', 'b', 'c', 'd', 'e', 'f', 'g', 'h', 'i',
			'j', 'k', 'l', 'm', 'n', 'o', 'p', 'q', 'r', 's', 't', 'u', 'v',
			'w', 'x', 'y', 'z' };

	private static String toHex(byte[] data) {
		char[] str = new char[data.length * 2];
		int k = 0;
		for (byte b : data) {
			// ">>" binds tighter than "&", and the mask drops sign extension. For example, byte
			// 0xA5 gives 'a' and then '5'.
			str[k++] = hexDigits[b >> 4 & 0xf];
			str[k++] = hexDigits[b & 0xf];
		}
		return new String(str);
	}

}
