package com.jalvivio.client.android.app.activity;

import android.graphics.Bitmap;
import android.os.Bundle;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;

import java.util.EnumMap;
import java.util.Map;

/**
 * This class encodes a string into a QR code or CODE_128 barcode bitmap.
 */
public final class QRCodeEncoder {

	private static final int WHITE = 0xFFFFFFFF;
	private static final int BLACK = 0xFF000000;

	private int width = Integer.MIN_VALUE;
	private int height = Integer.MIN_VALUE;
	private String contents = null;
	private String displayContents = null;
	private String title = null;
	private BarcodeFormat format = null;
	private boolean valid = false;

	public QRCodeEncoder() {
	}

	public QRCodeEncoder(String data, Bundle bundle, String type, int width,
			int height) {
		this.height = height;
		this.width = width;
		this.valid = configure(data, type);
	}

	/**
	 * Picks the barcode format from the type parameter and stores the data.
	 * 
	 * @return true if there are contents to encode.
	 */
	private boolean configure(String data, String type) {

		// Default to QR_CODE if no format given.
		format = null;
		if (type != null) {
			try {
				format = BarcodeFormat.valueOf(type);
			} catch (IllegalArgumentException iae) {
				// Ignore it then
			}
		}
		// A null or unknown type gives QR_CODE. Any other valid BarcodeFormat name is kept as
		// parsed.
		if (format == null || format == BarcodeFormat.QR_CODE) {
			this.format = BarcodeFormat.QR_CODE;
		} else if (format == null || format == BarcodeFormat.CODE_128) {
			this.format = BarcodeFormat.CODE_128;
		} else {
			if (data == null || data.length() == 0)
				return false;

			this.contents = data;
			this.displayContents = data;
			title = "Text";
		}

		// Get the contents
		if (data == null || data.length() == 0)
			return false;

		this.contents = data;
		this.displayContents = data;
		title = "Text";

		return this.contents != null && !this.contents.isEmpty();
	}

	/**
	 * @return The generated code encoded as a {@link Bitmap}
	 * @throws WriterException
	 *             if a problem occurs during encoding
	 */
	public final Bitmap encodeAsBitmap() throws WriterException {
		// valid is false for null or empty data and after the no-arg constructor, so callers get
		// null rather than an encode at the MIN_VALUE size.
		if (!valid) {
			return null;
		}
		Map<EncodeHintType, Object> hints = null;

		/*
		 * Use UTF-8 as the character set when the contents hold a character
		 * outside Latin-1.
		 */

		String encoding = null;
		for (int i = 0; i < contents.length(); i++) {
			// Any char above 0xFF, e.g. '€' (U+20AC), switches to UTF-8. Otherwise hints stay null
			// and the writer's default charset applies.
			if (contents.charAt(i) > 0xFF) {
				encoding = "UTF-8";
				break;
			}
		}
		if (encoding != null) {
			hints = new EnumMap<EncodeHintType, Object>(EncodeHintType.class);
			hints.put(EncodeHintType.CHARACTER_SET, encoding);
		}

		BitMatrix result = new MultiFormatWriter().encode(contents, format,
				width, height, hints);
		// The bitmap is sized from the returned matrix rather than the requested size, so pixel
		// indices match the writer's output.
		int width = result.getWidth();
		int height = result.getHeight();
		int[] pixels = new int[width * height];
		for (int y = 0; y < height; y++) {
			// The layout is row-major: with width 300, pixel (5, 2) lands at index 2 * 300 + 5 =
			// 605.
			int offset = y * width;
			for (int x = 0; x < width; x++) {
				pixels[offset + x] = result.get(x, y) ? BLACK : WHITE;
			}
		}

		Bitmap bitmap = Bitmap.createBitmap(width, height,
				Bitmap.Config.ARGB_8888);
		bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
		return bitmap;
	}

	public final String getContents() {
		return contents;
	}

	public final String getDisplayContents() {
		return displayContents;
	}

	public final String getTitle() {
		return title;
	}

}
