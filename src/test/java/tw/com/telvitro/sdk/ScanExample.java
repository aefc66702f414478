package tw.com.telvitro.sdk;

import android.app.Activity;

import java.awt.image.BufferedImage;
import java.awt.image.DataBufferByte;
import java.io.File;
import java.io.IOException;

import javax.imageio.ImageIO;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/* An app's part, as an example: mvn -q test -Dtest=ScanExample -Dimage=<file> */
@RunWith(RobolectricTestRunner.class)
public class ScanExample {

    @Test
    public void scan() throws IOException {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        QmcoreTest.placeDecoder(activity);
        qmcore core = new qmcore(activity);

        BufferedImage image = ImageIO.read(new File(System.getProperty("image")));
        int width = image.getWidth();
        int height = image.getHeight();
        // Drawing into a TYPE_BYTE_GRAY image leaves one luminance byte per pixel, the layout
        // decode takes.
        BufferedImage gray = new BufferedImage(width, height, BufferedImage.TYPE_BYTE_GRAY);
        gray.getGraphics().drawImage(image, 0, 0, null);
        byte[] data = ((DataBufferByte) gray.getRaster().getDataBuffer()).getData();

        // The stride is the width because this raster's rows are packed. Mask 0 finds every kind,
        // as in the tests.
        Result result = core.decode(data, width, height, width, 0);
        if (result == null) {
            System.out.println("No barcode found in " + System.getProperty("image"));
        } else {
            System.out.println(result.getBarcodeFormat() + ": " + result.getText());
        }
    }
}
