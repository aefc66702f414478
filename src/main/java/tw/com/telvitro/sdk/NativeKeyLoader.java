/*
 * Reads 20 bytes of key material from an asset inside the application's own package file: four
 * come from fixed offsets 16 to 19 of its first chunk and sixteen from offsets chosen by
 * KeyAssembler's byte sequence. deriveKey spreads those 20 bytes over a 64-byte block of random
 * digits, stores an XOR checksum at index 9 and masks the block with a random byte kept at index
 * 2. qmcore creates one instance and calls deriveKey on each decode.
 */
package tw.com.telvitro.sdk;

import android.app.Activity;

import java.io.IOException;
import java.io.InputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public final class NativeKeyLoader {
	
    /**
     * Allocated before the package file is opened, so after the constructor returns it is non-null
     * even when the asset is missing or reading fails, only unfilled.
     */
    private byte[] bKey = null;

    public NativeKeyLoader(Activity context, String assetName) {
        loadKeyAsset(context, assetName);
    }

    private void loadKeyAsset(Activity context, String assetName) {
        try {
            String APKFile = context.getPackageCodePath();

            if (bKey==null) bKey = new byte[20];
            KeyAssembler assembler = new KeyAssembler();
            byte[] order = assembler.assembleKey();

            ZipEntry ze;
            ZipFile zip = new ZipFile(APKFile);
            ze = zip.getEntry( new StringBuffer().append("assets/").append(assetName).toString() );
            if (ze != null) {
                InputStream is = zip.getInputStream(ze);

                byte[] buffer = new byte[1024];
                // Only one read is made, so the first chunk must reach index 20 plus the largest
                // order byte for the copy below to take asset data.
                int lenRead = is.read(buffer, 0, buffer.length);
                if (lenRead > 0) {
                    //key fragments
                    bKey[0] = buffer[16];
                    // Slots 0, 1, 18 and 19 take buffer bytes 16 to 19 directly; slots 2 to 17 are
                    // filled by the loop.
                    bKey[1] = buffer[17];
                    bKey[18] = buffer[18];
                    bKey[19] = buffer[19];

                    // Order byte k selects buffer index order[k] + 20, so an order byte of 5
                    // copies buffer[25] into bKey[k + 2]; order must have at most 16 bytes or k +
                    // 2 runs past index 19.
                    for (int k=0; k<order.length; k++) {
                        int from_k = order[k]+20;
                        bKey[k+2] = buffer[from_k];
                    }
                }
                is.close();
            }
            zip.close();
        }catch (IOException e) {}
    }

    /**
     * Each call builds a fresh block with new random filler and a new mask; null comes back only
     * when bKey is null.
     */
    public final byte[] deriveKey() {

        if (bKey != null) {
            byte K[] = new byte[64];
    
            for (int i=0; i<K.length; i++) {
                K[i] = (byte)MediaTypeFilter.randomInt(0, 9);
            }
            // The 20 key bytes go to fixed, distinct slots, none of them 9 or 2, which are written
            // after the checksum; the other 44 slots keep random digits.
            K[24] = bKey[0];
            K[1] = bKey[1];
            K[44] = bKey[2];
            K[61] = bKey[3];
            K[0] = bKey[4];
            K[6] = bKey[5];
            K[3] = bKey[6];
            K[4] = bKey[7];
            K[11] = bKey[8];
            K[14] = bKey[9];
            K[23] = bKey[10];
            K[35] = bKey[11];
            K[27] = bKey[12];
            K[8] = bKey[13];
            K[48] = bKey[14];
            K[56] = bKey[15];
            K[50] = bKey[16];
            K[13] = bKey[17];
            K[31] = bKey[18];
            K[10] = bKey[19];
            // The checksum XORs every byte except slots 9 and 2, taken before masking.
            byte cs = 0;
            for (int i=0; i < K.length; i++) {
                if ((i != 9) && (i != 2)) {
                    cs ^= K[i];
                }
            }
            K[9] = cs;
            // The mask is 1 to 32 and never zero; XORing each byte except index 2 with K[2] again
            // gives back the unmasked block, checksum included.
            K[2] = (byte)MediaTypeFilter.randomInt(1, 32);
            for (int i = 0; i < K.length; i++) {
                if (i != 2) {
                    K[i] ^= K[2];
                }
            }
            return K;
        }
        return null;
    }
}
