/*
 * Wraps a native barcode decoder for Android. The constructor loads a shared library from the
 * app's data directory, first extracting it from an asset in the package file when it is not
 * already there, creates a NativeKeyLoader from the same asset and, if loading worked, turns
 * native capability bits into public flags. decode maps the public format bits to the native
 * decoder's bits, calls it with a key from NativeKeyLoader, retries once on an inverted copy of
 * the image, and turns the first character of the answer into a BarcodeFormat. Native methods are
 * called only while mSdkLoaded is true.
 */
package tw.com.telvitro.sdk;

import android.app.Activity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public class qmcore {
    /* barcode types accepted by decode() */
    public static final int sdkVersion = 1;
    /**
     * These are the public bits callers OR together for decode; the native decoder uses different
     * bit values, which decode translates.
     */
    public static final int TWOD_QRCODE = 1;
    public static final int TWOD_DATAMATRIX = 2;
    public static final int ONED_EAN = 4;
    public static final int ONED_CODE39 = 8;
    public static final int ONED_CODE128 = 16;
    public static final int ONED_EAN2 = 32;
    public static final int ONED_EAN5 = 64;
    public static final int TWOD_QUICKCODE = 128;
    public static final int ONED_I25 = 256;
    
    private Activity activity;
    /**
     * Only loadLibrary sets this, after System.load succeeds; while it is false the support flags
     * stay false and decode returns null.
     */
    public boolean mSdkLoaded = false;
    public boolean EQRCodeSupported = false;
    public boolean EDataMatrixSupported = false;
    public boolean EEanSupported = false;
    public boolean ECode39Supported = false;
    public boolean ECode128Supported = false;
    public boolean EI25Supported = false;
	
    private NativeKeyLoader keyLoader;
	
    public qmcore(Activity activity) {
        int Cap;
        this.activity = activity;

        if (activity == null)
            throw new NullPointerException("Null context");

        String loadFilename = activity.getApplicationInfo().dataDir + "//libquickmarksdk2all.so";
        // The boolean returned by loadLibrary is dropped; mSdkLoaded records the outcome.
        loadLibrary(activity, loadFilename, "soquickmark");
        // The key loader is created whether or not the library loaded, so decode can always call
        // deriveKey.
        keyLoader = new NativeKeyLoader(activity, "soquickmark");

        if (mSdkLoaded) {
            // capability bits reported by the native decoder
            Cap = getDecoderCap();
            // Each flag needs all of its bits set; EEanSupported needs 0x100, 0x200, 0x400 and
            // 0x20000 together, so a Cap of 0x700 alone leaves it false.
            if ((Cap & 1) == 1) EQRCodeSupported = true;
            if ((Cap & 0x20700) == 0x20700) EEanSupported = true;
            if ((Cap & 0x20) == 0x20) ECode39Supported = true;
            if ((Cap & 0x10) == 0x10) ECode128Supported = true;
            if ((Cap & 4) == 4) EDataMatrixSupported = true;
            if ((Cap & 0x1000) == 0x1000) EI25Supported = true;
        }
    }
	
    /**
     * These are bound from the loaded library; calling one before System.load has succeeded throws
     * UnsatisfiedLinkError.
     */
    public native String decoder(byte[] data, int width, int height, int pitch, int type, byte[] key);
    public native String decoderdev( byte[] array, int w, int h, int pitch, int type, byte[] mKey0, byte[] mKey1 );
    public native int getDecoderCap();

    /**
     * Returns null when data is empty, the library is not loaded, or neither decoding pass yields
     * at least two characters; a null data array throws NullPointerException.
     */
    public Result decode(byte[] data, int width, int height, int pitch, int format) {
        if (data.length <= 0) return null;

        // If deriveKey returned null, the key[2] access below would throw NullPointerException.
        byte[] key = this.keyLoader.deriveKey();
        byte[] opt = new byte[16];
        byte[] ck = null;
        // key checksum test; the resulting flags are not used afterwards
        opt[6] ^= key[2];
        byte checksum = 0;
        for (int i = 0; i < key.length; i++) {
            checksum ^= key[i];
        }
        if (key[13] == checksum) {
            opt[0] = 12;
        } else {
            opt[1] = 3;
        }
        //backup key
        ck = new byte[key.length];
        // The retry gets ck, a copy taken before the first native call, so it receives the key
        // bytes as they were before that call whatever it does with key.
        System.arraycopy(key, 0, ck, 0, key.length);

        if (mSdkLoaded) {
            int sdk_decode_type = 0;
            // The mapping is QR 1 to 1, QUICKCODE 128 to 2, DATAMATRIX 2 to 4, EAN 4 to 0xE0700,
            // CODE39 8 to 0x20, CODE128 16 to 0x10 and I25 256 to 0x1000; a format of 17 (QR plus
            // CODE128) gives 0x11. EAN2 (32) and EAN5 (64) have no branch of their own.
            if ((format & qmcore.TWOD_QRCODE) == qmcore.TWOD_QRCODE) {
                sdk_decode_type |= 1;
            }
            if ((format & qmcore.TWOD_QUICKCODE) == qmcore.TWOD_QUICKCODE) {
                sdk_decode_type |= 2;
            }
            if ((format & qmcore.TWOD_DATAMATRIX) == qmcore.TWOD_DATAMATRIX) {
                sdk_decode_type |= 4;
            }
            if ((format & qmcore.ONED_EAN) == qmcore.ONED_EAN) {
                sdk_decode_type |= 0xE0700;
            }
            if ((format & qmcore.ONED_CODE39) == qmcore.ONED_CODE39) {
                sdk_decode_type |= 0x20;
            }
            if ((format & qmcore.ONED_CODE128) == qmcore.ONED_CODE128) {
                sdk_decode_type |= 0x10;
            }
            if ((format & qmcore.ONED_I25) == qmcore.ONED_I25) {
                sdk_decode_type |= 0x1000;
            }
            // A format of 0, or one holding only EAN2 or EAN5 bits, maps to nothing and takes this
            // default.
            if (sdk_decode_type == 0) {
                // all of the native decoder types above
                sdk_decode_type = 0xE1737;
            }

            String rawResult = decoder(data, width, height, pitch, sdk_decode_type, key);

            // A result shorter than two characters cannot carry a format code and text, so it
            // counts as a miss and triggers the retry.
            if ((rawResult == null) || (rawResult.length() < 2)) {
                //invert source and retry

                byte[] tempData = new byte[data.length];

                // data[i] is a signed byte, so values 0x80 to 0xFF sign-extend, XOR to a negative
                // int and clamp to 0; values 0x00 to 0x7F give 239 down to 112, so 0x10 becomes
                // 0xEF minus 0x10, which is 223.
                for (int i = 0; i < tempData.length; i++) {
                    int value = (data[i] ^ 0xFF) - 0x10;
                    if (value < 0) value = 0;
                    tempData[i] = (byte) value;
                }

                rawResult = decoder(tempData, width, height, pitch, sdk_decode_type, ck);
            }
            if ((rawResult!= null) && (rawResult.length() >= 2)) {
                //encodeid : BarcodeFormat
                String encodeId = rawResult.substring(0, 1);
                // The text is everything after the code character; "8ABC" gives "ABC" with
                // CODE_128, and a code not listed below keeps the QR_CODE default.
                String finalResult = rawResult.substring(1, rawResult.length());
                BarcodeFormat barcodeFormat = BarcodeFormat.QR_CODE;

                if (encodeId.equals("1")) {
                    barcodeFormat = BarcodeFormat.QR_CODE;
                } else if (encodeId.equals("2")) {
                    barcodeFormat = BarcodeFormat.QUICK_CODE;
                } else if (encodeId.equals("3")) {
                    barcodeFormat = BarcodeFormat.DATA_MATRIX;
                } else if (encodeId.equals("4")) {
                    barcodeFormat = BarcodeFormat.EAN_13;
                } else if (encodeId.equals("5")) {
                    barcodeFormat = BarcodeFormat.EAN_8;
                } else if (encodeId.equals("6")) {
                    barcodeFormat = BarcodeFormat.UPC_E;
                } else if (encodeId.equals("7")) {
                    barcodeFormat = BarcodeFormat.CODE_39;
                } else if (encodeId.equals("8")) {
                    barcodeFormat = BarcodeFormat.CODE_128;
                } else if (encodeId.equals("9")) {
                    barcodeFormat = BarcodeFormat.UPC_A;
                } else if (encodeId.equals("A")) {
                    barcodeFormat = BarcodeFormat.EAN_2;
                } else if (encodeId.equals("B")) {
                    barcodeFormat = BarcodeFormat.EAN_5;
                } else if (encodeId.equals("0")) {
                    barcodeFormat = BarcodeFormat.I25;
                }
                return new Result(finalResult, barcodeFormat);
            }
        }

        return null;
    }
	
    /**
     * Loads the library straight from libFilename when a file is already there; otherwise copies
     * the named asset out of the package file to that path, rearranging its first chunk with
     * KeyAssembler's byte sequence, and then loads it. Returns true only when System.load
     * succeeds, and false on an IOException.
     */
    private boolean loadLibrary(Activity context, String libFilename, String libResourceName) {
        try {
            String APKFile = context.getPackageCodePath();
            File libFile = new File(libFilename);
            // An existing file that fails to load returns false at once without being extracted
            // again.
            if( libFile.exists() && libFile.isFile() ) {
                try {
                    System.load(libFilename);
                    mSdkLoaded = true;
                    return true;
                } catch (UnsatisfiedLinkError e1) { 
                    return false;
                }
            }

            // Key from KeyAssembler
            KeyAssembler assembler = new KeyAssembler();
            byte[] order = assembler.assembleKey();

            ZipEntry ze;
            ZipFile zip = new ZipFile(APKFile);
            ze = zip.getEntry( new StringBuffer().append("assets/").append(libResourceName).toString() );
            // A missing asset returns false before any file is written.
            if (ze == null) {
                zip.close();
                return false;
            }

            InputStream is = zip.getInputStream(ze);

            File dstFile = new File(libFilename);
            FileOutputStream outFile = new FileOutputStream(dstFile);

            byte[] buffer = new byte[1024];
            // read may return fewer than 1024 bytes and returns -1 at the end of the stream, which
            // ends the loop.
            int lenRead = is.read(buffer, 0, buffer.length);
            int loop = 1;

            while (lenRead > 0) {
                if (loop == 1) {
                    // For each k, buffer[order[k] + 20] takes buffer[k]; with an order byte of 5
                    // at k = 0, buffer[0] is copied to buffer[25]. The first read must return more
                    // than 20 plus the largest order byte for every target to lie inside the chunk
                    // written out.
                    for (int k=0; k<order.length; k++) {
                        int from_k = order[k]+20;
                        buffer[from_k] = buffer[k];
                }
                outFile.write(buffer, 20, lenRead - 20);    //first chunk skips its first 20 bytes
            } 
            else {
                outFile.write(buffer, 0, lenRead);
            }
            lenRead = is.read(buffer, 0, buffer.length);
            loop++;
        }
        // The output is closed before System.load, so every written byte is in the file when it is
        // loaded.
        outFile.close();
        is.close();
        zip.close();

        try {
            System.load(libFilename);
            mSdkLoaded = true;
            return true;
        } catch (UnsatisfiedLinkError e2) { 
            //do nothing here
        }
        // Reached when loading the extracted file throws UnsatisfiedLinkError; the file stays on
        // disk, so the next construction takes the early-load branch and returns false there.
        return false;

        } catch (IOException e) {
            return false;
        }
    }
}
