package tw.com.telvitro.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/* Every test that constructs qmcore stays on this one configuration: the decoder loads into one sandbox only. */
@RunWith(RobolectricTestRunner.class)
public class QmcoreTest {
    /**
     * Blank margin in pixels on each side of the symbol. frame and decode must add the same
     * amount, or the width and height passed to decode stop matching the buffer.
     */
    private static final int BORDER = 20;

    private Activity activity;
    private qmcore core;

    @Before
    public void setUp() throws IOException {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        // The file has to be in place before qmcore is built, because the first test asserts
        // mSdkLoaded straight after construction.
        placeDecoder(activity);
        core = new qmcore(activity);
    }

    /* the decoder in the app's data folder, as a device holds it after the first run */
    static void placeDecoder(Activity activity) throws IOException {
        // REPLACE_EXISTING keeps the copy from failing when the file is already there.
        Files.copy(Paths.get("target/libquickmarksdk2all.so"),
                Paths.get(activity.getApplicationInfo().dataDir, "libquickmarksdk2all.so"),
                StandardCopyOption.REPLACE_EXISTING);
    }

    /* a frame drawn by ZXing: dark modules on white, or white on dark, in a quiet border */
    private static byte[] frame(BitMatrix matrix, boolean inverted) {
        int width = matrix.getWidth() + 2 * BORDER;
        // One byte per pixel. A 200x200 matrix gives a 240x240 frame of 57,600 bytes.
        byte[] data = new byte[width * (matrix.getHeight() + 2 * BORDER)];
        for (int i = 0; i < data.length; i++) {
            // Border pixels get negative or out-of-range coordinates, so dark stays false and they
            // come out light.
            int x = i % width - BORDER;
            int y = i / width - BORDER;
            boolean dark = x >= 0 && y >= 0 && x < matrix.getWidth() && y < matrix.getHeight() && matrix.get(x, y);
            // Dark is 0 and light is 0xFF; inverted swaps which modules get 0.
            data[i] = (byte) (dark != inverted ? 0 : 0xFF);
        }
        return data;
    }

    private Result decode(BarcodeFormat kind, String text, int width, int height, boolean inverted, int format)
            throws WriterException {
        // The writer may return a larger matrix than asked for, so sizes come from the matrix, not
        // from width and height.
        BitMatrix matrix = new MultiFormatWriter().encode(text, kind, width, height);
        int frameWidth = matrix.getWidth() + 2 * BORDER;
        // The stride equals the frame width because rows are packed with no padding.
        return core.decode(frame(matrix, inverted), frameWidth, matrix.getHeight() + 2 * BORDER, frameWidth, format);
    }

    @Test
    public void startsFromTheAppsApkWithTheDecoderLoaded() {
        assertEquals("tw.com.telvitro.sdk", activity.getPackageName());
        assertTrue(new File(activity.getPackageCodePath()).isFile());
        assertTrue(core.mSdkLoaded);
        assertTrue(core.EQRCodeSupported && core.EDataMatrixSupported && core.EEanSupported);
        assertTrue(core.ECode39Supported && core.ECode128Supported && core.EI25Supported);
        // An empty frame gives null rather than an exception.
        assertNull(core.decode(new byte[0], 0, 0, 0, 0));
    }

    @Test
    public void decodesQrCode() throws WriterException {
        Result result = decode(BarcodeFormat.QR_CODE, "https://telvitro.com.tw/", 200, 200, false, 0);
        // Both enums share constant names, so the SDK one is fully qualified.
        assertEquals(tw.com.telvitro.sdk.BarcodeFormat.QR_CODE, result.getBarcodeFormat());
        assertEquals("https://telvitro.com.tw/", result.getText());
    }

    @Test
    public void decodesOtherKindsAsTheirFormats() throws WriterException {
        Result ean13 = decode(BarcodeFormat.EAN_13, "4712345678900", 300, 100, false, 0);
        assertEquals(tw.com.telvitro.sdk.BarcodeFormat.EAN_13, ean13.getBarcodeFormat());
        assertEquals("4712345678900", ean13.getText());
        Result upcA = decode(BarcodeFormat.UPC_A, "036000291452", 300, 100, false, 0);
        assertEquals(tw.com.telvitro.sdk.BarcodeFormat.UPC_A, upcA.getBarcodeFormat());
        Result code128 = decode(BarcodeFormat.CODE_128, "SDK-128", 300, 100, false, 0);
        assertEquals(tw.com.telvitro.sdk.BarcodeFormat.CODE_128, code128.getBarcodeFormat());
        assertEquals("SDK-128", code128.getText());
        // ZXing's ITF is reported as the SDK's I25.
        Result i25 = decode(BarcodeFormat.ITF, "12345678", 300, 100, false, 0);
        assertEquals(tw.com.telvitro.sdk.BarcodeFormat.I25, i25.getBarcodeFormat());
        assertEquals("12345678", i25.getText());
        Result dataMatrix = decode(BarcodeFormat.DATA_MATRIX, "Data Matrix", 120, 120, false, 0);
        assertEquals(tw.com.telvitro.sdk.BarcodeFormat.DATA_MATRIX, dataMatrix.getBarcodeFormat());
        assertEquals("Data Matrix", dataMatrix.getText());
    }

    @Test
    public void looksOnlyForTheKindsInTheFormatMask() throws WriterException {
        Result asked = decode(BarcodeFormat.EAN_13, "4712345678900", 300, 100, false, qmcore.ONED_EAN);
        assertEquals(tw.com.telvitro.sdk.BarcodeFormat.EAN_13, asked.getBarcodeFormat());
        // A QR-only mask skips the EAN-13 frame, so nothing is found.
        assertNull(decode(BarcodeFormat.EAN_13, "4712345678900", 300, 100, false, qmcore.TWOD_QRCODE));
    }

    @Test
    public void retriesAnInvertedFrame() throws WriterException {
        // This passes only if the decoder also tries the frame with light and dark swapped.
        Result result = decode(BarcodeFormat.QR_CODE, "white on black", 200, 200, true, qmcore.TWOD_QRCODE);
        assertEquals(tw.com.telvitro.sdk.BarcodeFormat.QR_CODE, result.getBarcodeFormat());
        assertEquals("white on black", result.getText());
    }
}
