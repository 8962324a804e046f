// Stand-in for the androidmads QR code generator (androidmads.library.qrgenearator.QRGEncoder), which no
// registry serves. It hands the encoding on to ZXing (com.google.zxing:core) and draws the square bitmap.
package androidmads.library.qrgenearator;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

public class QRGEncoder {

    private final String contents;
    private final int dimension;
    private int colorBlack = Color.BLACK;
    private int colorWhite = Color.WHITE;

    /**
     * @param data      the text to encode (type TEXT, the one kind there is; bundle is for other kinds)
     * @param dimension the bitmap's width and height in pixels
     */
    public QRGEncoder(String data, Bundle bundle, String type, int dimension) {
        this.contents = data;
        this.dimension = dimension;
    }

    /** The colour of the dark modules. */
    public void setColorBlack(int colorBlack) {
        this.colorBlack = colorBlack;
    }

    /** The colour of the light modules and the margin. */
    public void setColorWhite(int colorWhite) {
        this.colorWhite = colorWhite;
    }

    public Bitmap getBitmap() throws WriterException {
        BitMatrix matrix = new QRCodeWriter().encode(contents, BarcodeFormat.QR_CODE, dimension, dimension);
        int width = matrix.getWidth();
        int height = matrix.getHeight();
        int[] pixels = new int[width * height];
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                pixels[y * width + x] = matrix.get(x, y) ? colorBlack : colorWhite;
            }
        }
        return Bitmap.createBitmap(pixels, width, height, Bitmap.Config.ARGB_8888);
    }
}
