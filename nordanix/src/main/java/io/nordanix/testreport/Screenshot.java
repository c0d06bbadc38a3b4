/*
 * Holds one screenshot as its media type string and a File; Gson maps the JSON keys mime_type and
 * data onto these two fields.
 */
package io.nordanix.testreport;

import com.google.gson.annotations.SerializedName;

import java.io.File;

public class Screenshot {
	
	@SerializedName(value = "mime_type")
	private String mimeType;
	
	/**
	 * ScreenshotDeserializer decodes the base64 payload into a temporary file, so this field
	 * points at that file rather than holding raw data.
	 */
	@SerializedName(value = "data")
	private File screenshot;

	public String getMimeType() {
		return mimeType;
	}

	public void setMimeType(String mimeType) {
		this.mimeType = mimeType;
	}

	public File getScreenshot() {
		return screenshot;
	}

	public void setScreenshot(File screenshot) {
		this.screenshot = screenshot;
	}

}
