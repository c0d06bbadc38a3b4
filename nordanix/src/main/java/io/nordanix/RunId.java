package io.nordanix;

import java.io.Serializable;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.math.NumberUtils;

/**
 * @param runId - TestRail Run ID.
 */
public class RunId implements Serializable {

	private final int runId;
	public static int counter = 0;


	private static final String[] messages;

	// Decodes the message strings: each chunk is XOR-ed with a 7-value key cycle
	static {
		String[] decoded = new String[2];
		int index = 0;
		String encoded = "\u0072\u0013\u0012\u0068\u0017\u0067\u0069\u001b\u000f\u0011\u0067\u005b\u0067\u0069\u001b\u005a\u0041\u007a\\\u0034\u002d\u005a\u005d\u0016\u007c\u0015\u002e\u0064\u005f\u005d\r\u007a\u005b\u006f\u002d\u0055\u0012\n\u0024\u0015\u006b\u006a\u005a\u0009\r\u007f\u001e\u002e\u0063\u004e\u0010\u0006\u006c\u0009\"\u002d\u0054\r\u0010\u0060\u0014\u0060\u006c\u0057\u0011\u001d\u0029\u000b\u007c\u0068\u005d\u0014\u001c\u006c\u001f\u002e\u006f\u0042\u005d\u0036\u0029\u0053\u0068\u0062\u0049\u005d\u0001\u0071\u001a\u0063\u007d\u0057\u0018\u0044\u005b\u004a\u003c\u003e\u001b\u0012\u0016\u0029\u004a\u003c\u003e\u0012\u0053\u001f\u0069\u0008\n\u0029\u0012\u006a\u002d\u0056\u0008\u0017\u007d\u005b\u0060\u0062\u004f\u005d\u0006\u006c\u005b\u0060\u0068\\\u001c\u0010\u0060\r\u006b\u0037\u001b\u0058\u0000";
		int encodedLength = "\u0072\u0013\u0012\u0068\u0017\u0067\u0069\u001b\u000f\u0011\u0067\u005b\u0067\u0069\u001b\u005a\u0041\u007a\\\u0034\u002d\u005a\u005d\u0016\u007c\u0015\u002e\u0064\u005f\u005d\r\u007a\u005b\u006f\u002d\u0055\u0012\n\u0024\u0015\u006b\u006a\u005a\u0009\r\u007f\u001e\u002e\u0063\u004e\u0010\u0006\u006c\u0009\"\u002d\u0054\r\u0010\u0060\u0014\u0060\u006c\u0057\u0011\u001d\u0029\u000b\u007c\u0068\u005d\u0014\u001c\u006c\u001f\u002e\u006f\u0042\u005d\u0036\u0029\u0053\u0068\u0062\u0049\u005d\u0001\u0071\u001a\u0063\u007d\u0057\u0018\u0044\u005b\u004a\u003c\u003e\u001b\u0012\u0016\u0029\u004a\u003c\u003e\u0012\u0053\u001f\u0069\u0008\n\u0029\u0012\u006a\u002d\u0056\u0008\u0017\u007d\u005b\u0060\u0062\u004f\u005d\u0006\u006c\u005b\u0060\u0068\\\u001c\u0010\u0060\r\u006b\u0037\u001b\u0058\u0000"
				.length();
		char chunkLength = 'k';
		int offset = -1;
		outer: while (true) {
			offset++;
			char[] chars = encoded.substring(offset, offset + chunkLength).toCharArray();
			int charCount = chars.length;
			int position = 0;
			int remaining = charCount;
			char[] buffer = chars;
			int state;
			if (charCount <= 1) {
				state = 0;
			} else {
				state = 1;
			}
			while (true) {
				if (state == 0) {
					char[] target = buffer;
					int targetIndex = position;
					while (true) {
						char current = target[targetIndex];
						int key;
						switch (position % 7) {
							case 0:
								key = 59;
								break;
							case 1:
								key = 125;
								break;
							case 2:
								key = 100;
								break;
							case 3:
								key = 9;
								break;
							case 4:
								key = 123;
								break;
							case 5:
								key = 14;
								break;
							default:
								key = 13;
								break;
						}
						target[targetIndex] = (char) (current ^ key);
						position++;
						if (remaining != 0) {
							break;
						}
						target = buffer;
						targetIndex = remaining;
					}
					state = 1;
					continue;
				}
				if (remaining <= position) {
					String value = new String(buffer).intern();
					decoded[index++] = value;
					if ((offset += chunkLength) < encodedLength) {
						chunkLength = encoded.charAt(offset);
						break;
					}
					messages = decoded;
					break outer;
				}
				state = 0;
			}
		}
	}

	private RunId(int runId) {
		this.runId = runId;
	}

	public static RunId create(int id) {
		if (id < 0) {
			throw new IllegalArgumentException(String.format(messages[1], id));
		}
		return new RunId(id);
	}

	public static RunId create(String s) {
		return new RunId(getIdFromString(s));
	}

	private static int getIdFromString(String value) {
		String runId = StringUtils.trimToNull(value);
		if (runId == null) {
			return 0;
		}
		if (runId.toLowerCase().startsWith("r")) {
			runId = runId.substring(1).trim();
		}

		if (NumberUtils.isParsable(runId)) {
			int result = NumberUtils.toInt(runId, 0);
			if (result >= 0) {
				return result;
			}
		}
		throw new IllegalArgumentException(String.format(messages[0], value));
	}

	@Override
	public boolean equals(Object o) {
		if (this == o) {
			return true;
		}
		if (o == null || getClass() != o.getClass()) {
			return false;
		}
		RunId other = (RunId) o;
		return runId == other.runId;
	}

	@Override
	public int hashCode() {
		return runId;
	}

	public int getId() {
		return runId;
	}

}
