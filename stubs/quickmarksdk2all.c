/*
 * Stand-in for QuickMark's native decoder, libquickmarksdk2all.so, which can't be had.
 * It implements qmcore's three native methods over Debian's ZBar (QR code and the 1D kinds)
 * and libdmtx (Data Matrix). QuickCode, QuickMark's own symbology, is not offered, and no key
 * is read. A result is the encodeId character that qmcore.decode() maps, then the text.
 */
#include <jni.h>
#include <stdlib.h>
#include <string.h>
#include <zbar.h>
#include <dmtx.h>

#define TYPE_DATAMATRIX 0x4
#define ID_DATAMATRIX '3'

/* decoder type bit, ZBar symbology, encodeId */
static const struct {
    int bit;
    zbar_symbol_type_t symbol;
    char id;
} kinds[] = {
    { 0x1,     ZBAR_QRCODE,  '1' },
    { 0x100,   ZBAR_EAN13,   '4' },
    { 0x200,   ZBAR_EAN8,    '5' },
    { 0x400,   ZBAR_UPCE,    '6' },
    { 0x20,    ZBAR_CODE39,  '7' },
    { 0x10,    ZBAR_CODE128, '8' },
    { 0x20000, ZBAR_UPCA,    '9' },
    { 0x40000, ZBAR_EAN2,    'A' },
    { 0x80000, ZBAR_EAN5,    'B' },
    { 0x1000,  ZBAR_I25,     '0' },
};
#define KIND_COUNT (sizeof(kinds) / sizeof(kinds[0]))

static jstring newResult(JNIEnv *env, char id, const char *text, size_t length) {
    char *raw = malloc(length + 2);
    jstring result;
    raw[0] = id;
    memcpy(raw + 1, text, length);
    raw[length + 1] = 0;
    result = (*env)->NewStringUTF(env, raw);
    free(raw);
    return result;
}

static jstring scanZbar(JNIEnv *env, unsigned char *gray, int width, int height, int type) {
    zbar_image_scanner_t *scanner = zbar_image_scanner_create();
    zbar_image_t *image = zbar_image_create();
    const zbar_symbol_t *symbol;
    jstring result = NULL;
    size_t k;

    zbar_image_scanner_set_config(scanner, ZBAR_NONE, ZBAR_CFG_ENABLE, 0);
    for (k = 0; k < KIND_COUNT; k++) {
        if (type & kinds[k].bit) zbar_image_scanner_set_config(scanner, kinds[k].symbol, ZBAR_CFG_ENABLE, 1);
    }
    zbar_image_set_format(image, zbar_fourcc('Y', '8', '0', '0'));
    zbar_image_set_size(image, width, height);
    zbar_image_set_data(image, gray, (unsigned long) width * height, NULL);

    if (zbar_scan_image(scanner, image) > 0) {
        for (symbol = zbar_image_first_symbol(image); symbol != NULL && result == NULL;
                symbol = zbar_symbol_next(symbol)) {
            for (k = 0; k < KIND_COUNT; k++) {
                if (zbar_symbol_get_type(symbol) == kinds[k].symbol) {
                    result = newResult(env, kinds[k].id, zbar_symbol_get_data(symbol),
                            zbar_symbol_get_data_length(symbol));
                    break;
                }
            }
        }
    }
    zbar_image_destroy(image);
    zbar_image_scanner_destroy(scanner);
    return result;
}

static jstring scanDmtx(JNIEnv *env, unsigned char *gray, int width, int height) {
    DmtxImage *image = dmtxImageCreate(gray, width, height, DmtxPack8bppK);
    DmtxDecode *decode = dmtxDecodeCreate(image, 1);
    DmtxRegion *region = dmtxRegionFindNext(decode, NULL);
    DmtxMessage *message;
    jstring result = NULL;

    if (region != NULL) {
        message = dmtxDecodeMatrixRegion(decode, region, DmtxUndefined);
        if (message != NULL) {
            result = newResult(env, ID_DATAMATRIX, (const char *) message->output, message->outputIdx);
            dmtxMessageDestroy(&message);
        }
        dmtxRegionDestroy(&region);
    }
    dmtxDecodeDestroy(&decode);
    dmtxImageDestroy(&image);
    return result;
}

/* data: an 8-bit grayscale frame of width x height, rows pitch bytes apart */
static jstring decodeFrame(JNIEnv *env, jbyteArray data, jint width, jint height, jint pitch, jint type) {
    unsigned char *gray;
    jstring result = NULL;
    int y;

    if (width <= 0 || height <= 0) return NULL;
    gray = malloc((size_t) width * height);
    for (y = 0; y < height; y++) {
        (*env)->GetByteArrayRegion(env, data, y * pitch, width, (jbyte *) gray + (size_t) y * width);
        if ((*env)->ExceptionCheck(env)) {
            free(gray);
            return NULL;
        }
    }
    result = scanZbar(env, gray, width, height, type);
    if (result == NULL && (type & TYPE_DATAMATRIX)) result = scanDmtx(env, gray, width, height);
    free(gray);
    return result;
}

JNIEXPORT jstring JNICALL Java_tw_com_telvitro_sdk_qmcore_decoder(JNIEnv *env, jobject self,
        jbyteArray data, jint width, jint height, jint pitch, jint type, jbyteArray key) {
    return decodeFrame(env, data, width, height, pitch, type);
}

JNIEXPORT jstring JNICALL Java_tw_com_telvitro_sdk_qmcore_decoderdev(JNIEnv *env, jobject self,
        jbyteArray array, jint w, jint h, jint pitch, jint type, jbyteArray mKey0, jbyteArray mKey1) {
    return decodeFrame(env, array, w, h, pitch, type);
}

JNIEXPORT jint JNICALL Java_tw_com_telvitro_sdk_qmcore_getDecoderCap(JNIEnv *env, jobject self) {
    jint cap = TYPE_DATAMATRIX;
    size_t k;

    for (k = 0; k < KIND_COUNT; k++) cap |= kinds[k].bit;
    return cap;
}
