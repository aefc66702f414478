/*
 * Immutable pair of decoded text and its BarcodeFormat, built by qmcore.decode from the native
 * result after its one-character format code has been removed.
 */
package tw.com.telvitro.sdk;

public final class Result {
    private final String text;
    private final BarcodeFormat barcodeFormat;
    
    public Result(String text, BarcodeFormat barcodeFormat) {
      this.text = text;
      this.barcodeFormat = barcodeFormat;
    }
    
    public final String getText() {
        return text;
    }
    
    public final BarcodeFormat getBarcodeFormat() {
        return barcodeFormat;
    }
}
