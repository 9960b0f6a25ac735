/*
 * Gets a code from a photo. onCreate asks the camera app for a picture. onActivityResult decodes
 * the bitmap returned under the "data" extra and finishes with the text as "ScanResult". A camera
 * cancel, missing extras, a missing bitmap or an image with no readable code all end in
 * RESULT_CANCELED.
 */
package com.SylaLia;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.provider.MediaStore;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.NotFoundException;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;

import java.util.EnumMap;
import java.util.Map;

/**
 * 扫描设备号: takes a picture with the camera app and decodes the barcode in its thumbnail;
 * returns RESULT_OK with String extra "ScanResult", or RESULT_CANCELED.
 */
public class ScanActivity extends Activity {

	private static final int CAMERA_REQUEST_CODE = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// After a re-creation the camera request is still pending.
		if (savedInstanceState == null) {
			startActivityForResult(new Intent(MediaStore.ACTION_IMAGE_CAPTURE),
					CAMERA_REQUEST_CODE);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		String ScanResult = null;
		if (resultCode == RESULT_OK && data != null && data.getExtras() != null) {
			// With no output file in the capture intent, the camera returns only a small preview
			// bitmap in this extra.
			Bitmap bitmap = (Bitmap) data.getExtras().get("data");
			if (bitmap != null) {
				ScanResult = decode(bitmap);
			}
		}
		if (ScanResult != null) {
			Intent intent = new Intent();
			intent.putExtra("ScanResult", ScanResult);
			setResult(RESULT_OK, intent);
		} else {
			setResult(RESULT_CANCELED);
		}
		finish();
	}

	// 解析图片中的条码/二维码, null when none is found
	private String decode(Bitmap bitmap) {
		int width = bitmap.getWidth();
		int height = bitmap.getHeight();
		int[] pixels = new int[width * height];
		// Copies the ARGB pixels row by row. Because the stride equals the width, the array holds
		// exactly width*height values; for example, 160x120 gives 19200.
		bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
		Map<DecodeHintType, Object> hints = new EnumMap<DecodeHintType, Object>(DecodeHintType.class);
		// TRY_HARDER spends more time searching the image in exchange for better detection.
		hints.put(DecodeHintType.TRY_HARDER, Boolean.TRUE);
		try {
			return new MultiFormatReader().decode(new BinaryBitmap(new HybridBinarizer(
					new RGBLuminanceSource(width, height, pixels))), hints).getText();
		} catch (NotFoundException e) {
			return null;
		}
	}
}
