package tw.com.telvitro.sdk;

/**
 * Kinds a Result reports; a frame written as ZXing's ITF is reported as I25.
 */
public enum BarcodeFormat {
    QR_CODE,
    QUICK_CODE,
    DATA_MATRIX,
    EAN_13,
    EAN_8,
    UPC_E,
    CODE_39,
    CODE_128,
    UPC_A,
    EAN_2,
    EAN_5,
    I25
}
