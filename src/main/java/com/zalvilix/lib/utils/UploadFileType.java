/*
 * Lists the supported upload types, each pairing a MIME type with an extension that includes its
 * leading dot; only PNG is defined.
 */
package com.zalvilix.lib.utils;

/**
 * Type of an uploaded file: its MIME type and file extension.
 */
public enum UploadFileType {
	IMAGE_PNG("image/png", ".png");

	private final String mimeType;
	private final String extension;

	UploadFileType(String mimeType, String extension) {
		this.mimeType = mimeType;
		this.extension = extension;
	}

	public String getMimeType() {
		return mimeType;
	}

	public String getExtension() {
		return extension;
	}
}
