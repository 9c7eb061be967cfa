// Stands in for Huawei's scan kit (com.huawei.hms:scanplus), which no registry here serves:
// only the members that this library calls, decoding with ZXing. Not packaged into the library's jar.
package com.huawei.hms.hmsscankit;

import android.content.Context;
import android.graphics.Bitmap;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.NotFoundException;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.huawei.hms.ml.scan.HmsScan;
import com.huawei.hms.ml.scan.HmsScanAnalyzerOptions;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;

/**
 * Reads the bitmap's ARGB pixels and limits ZXing's MultiFormatReader to the formats whose bit is
 * set in the options' mask, or every listed format when the mask is 0. It adds a harder search in
 * photo mode and returns one decoded code, or an empty array.
 */
public class ScanUtil {
    // The kit's scan type of FORMATS[i] is 1 << i (QR code 1, Aztec 2, Data Matrix 4, ...).
    private static final List<BarcodeFormat> FORMATS = Arrays.asList(
            BarcodeFormat.QR_CODE, BarcodeFormat.AZTEC, BarcodeFormat.DATA_MATRIX, BarcodeFormat.PDF_417,
            BarcodeFormat.CODE_39, BarcodeFormat.CODE_93, BarcodeFormat.CODE_128, BarcodeFormat.EAN_13,
            BarcodeFormat.EAN_8, BarcodeFormat.ITF, BarcodeFormat.UPC_A, BarcodeFormat.UPC_E, BarcodeFormat.CODABAR);

    /**
     * Decodes the first code of the wanted types in the bitmap; an empty array when there is none.
     */
    public static HmsScan[] decodeWithBitmap(Context context, Bitmap bitmap, HmsScanAnalyzerOptions options) {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        int[] pixels = new int[width * height];
        bitmap.getPixels(pixels, 0, width, 0, 0, width, height);

        List<BarcodeFormat> formats = new ArrayList<>();
        for (int i = 0; i < FORMATS.size(); i++) {
            if (options.scanTypes == 0 || (options.scanTypes & (1 << i)) != 0) {
                formats.add(FORMATS.get(i));
            }
        }
        Map<DecodeHintType, Object> hints = new EnumMap<>(DecodeHintType.class);
        hints.put(DecodeHintType.POSSIBLE_FORMATS, formats);
        if (options.photoMode) {
            hints.put(DecodeHintType.TRY_HARDER, Boolean.TRUE);
        }
        try {
            Result result = new MultiFormatReader().decode(
                    new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(width, height, pixels))), hints);
            return new HmsScan[]{new HmsScan(1 << FORMATS.indexOf(result.getBarcodeFormat()), result.getText())};
        } catch (NotFoundException e) {
            return new HmsScan[0];
        }
    }
}
