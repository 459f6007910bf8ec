/*
 * Stand-in for ML Kit's barcode detector (shortened name). ML Kit's detector is native code: this
 * one decodes the image with zxing, looking only for the formats the options ask for. A frame with
 * no readable code gives an empty list.
 */
package v4;

import android.graphics.Bitmap;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.LuminanceSource;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.common.HybridBinarizer;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Collections;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;

/**
 * Decodes at most one code per image with zxing and ignores the image's rotation, unlike ML Kit,
 * whose detector returns every barcode it finds and reads the frame by the rotation it is given.
 */
public final class f_2 {
    private static final BarcodeFormat[] FORMAT_BITS = {
        BarcodeFormat.CODE_128, BarcodeFormat.CODE_39, BarcodeFormat.CODE_93, BarcodeFormat.CODABAR,
        BarcodeFormat.DATA_MATRIX, BarcodeFormat.EAN_13, BarcodeFormat.EAN_8, BarcodeFormat.ITF,
        BarcodeFormat.QR_CODE, BarcodeFormat.UPC_A, BarcodeFormat.UPC_E, BarcodeFormat.PDF_417,
        BarcodeFormat.AZTEC};
    private final Map<DecodeHintType, Object> hints = new EnumMap<>(DecodeHintType.class);

    public f_2(r4.b options) {
        List<BarcodeFormat> formats = new ArrayList<>();
        for (int bit = 0; bit < FORMAT_BITS.length; bit++) {
            if ((options.a & (1 << bit)) != 0) formats.add(FORMAT_BITS[bit]);
        }
        hints.put(DecodeHintType.POSSIBLE_FORMATS, formats);
        hints.put(DecodeHintType.TRY_HARDER, Boolean.TRUE);
    }

    public List<t4.a_2> a(w4.a_2 image) {
        LuminanceSource source;
        if (image.bitmap != null) {
            Bitmap bitmap = image.bitmap;
            int[] pixels = new int[bitmap.getWidth() * bitmap.getHeight()];
            bitmap.getPixels(pixels, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
            source = new RGBLuminanceSource(bitmap.getWidth(), bitmap.getHeight(), pixels);
        } else {
            ByteBuffer luma = image.image.getPlanes()[0].getBuffer();
            byte[] bytes = new byte[luma.remaining()];
            luma.get(bytes);
            int rowStride = image.image.getPlanes()[0].getRowStride();
            source = new PlanarYUVLuminanceSource(bytes, rowStride, image.d, 0, 0, image.c, image.d, false);
        }
        try {
            String text = new MultiFormatReader().decode(new BinaryBitmap(new HybridBinarizer(source)), hints).getText();
            return Collections.singletonList(new t4.a_2(text));
        } catch (ReaderException e) {
            return Collections.emptyList();
        }
    }
}
