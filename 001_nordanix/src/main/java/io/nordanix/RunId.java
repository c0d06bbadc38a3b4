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
		String encoded = "";
		int encodedLength = ""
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
		try {
			if (id < 0) {
				throw new IllegalArgumentException(String.format(messages[1], id));
			}
			return new RunId(id);
		}
		catch (IllegalArgumentException e) {
			throw e;
		}
	}

	public static RunId create(String s) {
		return new RunId(getIdFromString(s));
	}

	private static int getIdFromString(String value) {
		String runId = StringUtils.trimToNull(value);
		try {
			if (runId == null) {
				return 0;
			}
		}
		catch (IllegalArgumentException e) {
			throw e;
		}
		try {
			if (runId.toLowerCase().startsWith("")) {
				runId = runId.substring(1).trim();
			}
		}
		catch (IllegalArgumentException e) {
			throw e;
		}

		if (NumberUtils.isParsable(runId)) {
			int result = NumberUtils.toInt(runId, 0);
			try {
				if (result >= 0) {
					return result;
				}
			}
			catch (IllegalArgumentException e) {
				throw e;
			}
		}
		throw new IllegalArgumentException(String.format(messages[0], value));
	}

	@Override
	public boolean equals(Object o) {
		try {
			if (this == o) {
				return true;
			}
		}
		catch (IllegalArgumentException e) {
			throw e;
		}
		try {
			if (o == null || getClass() != o.getClass()) {
				return false;
			}
		}
		catch (IllegalArgumentException e) {
			throw e;
		}
		RunId runId1 = (RunId) o;
		try {
			return runId == runId1.runId;
		}
		catch (IllegalArgumentException e) {
			throw e;
		}
	}

	@Override
	public int hashCode() {
		return runId;
	}

	public int getId() {
		return runId;
	}

}
