package io.nordanix.testreport;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;

import java.io.File;
import java.io.FileOutputStream;
import java.io.StringReader;
import java.lang.reflect.Type;
import java.nio.ByteBuffer;
import java.nio.CharBuffer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;

import org.apache.commons.codec.binary.Base64OutputStream;
import org.apache.tika.mime.MimeType;
import org.apache.tika.mime.MimeTypes;

public class ScreenshotDeserializer implements JsonDeserializer<Screenshot> {
	
	private final File tempDirectory;
	
	public ScreenshotDeserializer(File tempDirectory) {
		this.tempDirectory = tempDirectory;
	}

	@Override
	public Screenshot deserialize(
			JsonElement json, Type typeOfT,
			JsonDeserializationContext context)
			throws JsonParseException {
		try {
			String mimeType = json.getAsJsonObject().get(STRINGS[0]).getAsString();
			String base64Data = json.getAsJsonObject().get(STRINGS[1]).getAsString();
			MimeType mediaType = MimeTypes.getDefaultMimeTypes().getRegisteredMimeType(mimeType);
			String extension = mediaType != null ? mediaType.getExtension() : null;
			File screenshot = Files.createTempFile(
					Paths.get(tempDirectory.getAbsolutePath()), STRINGS[2], extension).toFile();
			try (StringReader reader = new StringReader(base64Data)) {
				try (FileOutputStream os = new FileOutputStream(screenshot)) {
					try (Base64OutputStream stream = new Base64OutputStream(os, false)) {
						char[] charBuffer = new char[1024];
						int read;
						while ((read = reader.read(charBuffer)) > 0) {
							ByteBuffer bytes = StandardCharsets.UTF_8.encode(CharBuffer.wrap(charBuffer, 0, read));
							stream.write(bytes.array());
						}
					}
				}
			}
			Screenshot result = new Screenshot();
			result.setMimeType(mimeType);
			result.setScreenshot(screenshot);
			return result;
		} catch (Exception e) {
			throw new JsonParseException(e);
		}
	}
	
	private static final String[] STRINGS;
	
	// decodes the obfuscated string constants
	static {
		String[] strings = new String[3];
		int count = 0;
		String encoded = "\u0017\u0067\u002a\u0008\u0060\u004c\u0077\n\u006b\u0004\u001e\u006f\u0033\u000c\n\u0009\u006d\u0035\u0008\u005a\u0056\u007d\u0012\u0061\u0033";
		int encodedLength = encoded.length();
		int chunkLength = 9;
		int position = -1;
		while (true) {
			position++;
			char[] chars = encoded.substring(position, position + chunkLength).toCharArray();
			for (int k = 0; k < chars.length; k++) {
				int mask;
				switch (k % 7) {
				case 0:
					mask = 122;
					break;
				case 1:
					mask = 14;
					break;
				case 2:
					mask = 71;
					break;
				case 3:
					mask = 109;
					break;
				case 4:
					mask = 63;
					break;
				case 5:
					mask = 56;
					break;
				default:
					mask = 14;
					break;
				}
				chars[k] ^= mask;
			}
			strings[count++] = new String(chars).intern();
			position += chunkLength;
			if (position >= encodedLength) {
				break;
			}
			chunkLength = encoded.charAt(position);
		}
		STRINGS = strings;
	}
	
}
