// Stand-in for the androidmads QR code generator (androidmads.library.qrgenearator.QRGContents), which no
// registry serves: the kinds of content a QR code can carry.
package androidmads.library.qrgenearator;

public class QRGContents {

    public static final class Type {
        /** Plain text, encoded as it is. */
        public static final String TEXT = "TEXT_TYPE";
    }
}
