/*
 * Stand-in for libav-process.so, the frame-to-JPEG converter behind cn.renlario.aoniplayer.AVProcess.
 * The real library decodes an H.264 IDR frame with FFmpeg; this one decodes nothing.
 * idr2Jpg(data, off, len, path, w, h) writes a solid mid-grey (128,128,128) w x h baseline JPEG
 * (JFIF, 3 components YCbCr 4:4:4) to path and returns 0; it returns -1 for a null path, a size
 * outside 1..65535 or a write error. The JPEG is built by hand: every 8x8 block has DC 0 and no
 * AC terms, coded with one-symbol Huffman tables, so the scan is a run of zero bits.
 */
#include <jni.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>

struct bits {
    FILE *f;
    unsigned acc;
    int n;
    int err;
};

static void put_byte(struct bits *b, unsigned v) {
    if (fputc((int) (v & 0xFF), b->f) == EOF)
        b->err = 1;
    if ((v & 0xFF) == 0xFF && fputc(0, b->f) == EOF) /* byte stuffing */
        b->err = 1;
}

static void put_bits(struct bits *b, unsigned code, int len) {
    for (int i = len - 1; i >= 0; i--) {
        b->acc = (b->acc << 1) | ((code >> i) & 1);
        if (++b->n == 8) {
            put_byte(b, b->acc);
            b->acc = 0;
            b->n = 0;
        }
    }
}

static void flush_bits(struct bits *b) {
    while (b->n != 0)
        put_bits(b, 1, 1); /* pad with one bits */
}

static void w16(FILE *f, unsigned v) {
    fputc((int) ((v >> 8) & 0xFF), f);
    fputc((int) (v & 0xFF), f);
}

static int write_grey_jpeg(const char *path, int w, int h) {
    FILE *f = fopen(path, "wb");
    if (f == NULL)
        return -1;
    static const unsigned char soi_app0[] = {
        0xFF, 0xD8,                                     /* SOI */
        0xFF, 0xE0, 0x00, 0x10, 'J', 'F', 'I', 'F', 0x00, /* APP0 JFIF 1.01 */
        0x01, 0x01, 0x00, 0x00, 0x01, 0x00, 0x01, 0x00, 0x00};
    fwrite(soi_app0, 1, sizeof soi_app0, f);

    /* DQT: table 0, all ones */
    w16(f, 0xFFDB);
    w16(f, 67);
    fputc(0x00, f);
    for (int i = 0; i < 64; i++)
        fputc(1, f);

    /* SOF0: 8-bit, h x w, 3 components, 1x1 sampling, quant table 0 */
    w16(f, 0xFFC0);
    w16(f, 17);
    fputc(8, f);
    w16(f, (unsigned) h);
    w16(f, (unsigned) w);
    fputc(3, f);
    for (int c = 1; c <= 3; c++) {
        fputc(c, f);
        fputc(0x11, f);
        fputc(0x00, f);
    }

    /* DHT: DC table 0 and AC table 0, each with one symbol (0x00) coded as the 1-bit code 0.
     * DC symbol 0 = difference category 0; AC symbol 0x00 = EOB. */
    for (int cls = 0; cls < 2; cls++) {
        w16(f, 0xFFC4);
        w16(f, 2 + 1 + 16 + 1);
        fputc(cls << 4, f);
        fputc(1, f); /* one code of length 1 */
        for (int i = 1; i < 16; i++)
            fputc(0, f);
        fputc(0x00, f);
    }

    /* SOS: 3 components, all on tables 0/0, full spectral range */
    w16(f, 0xFFDA);
    w16(f, 12);
    fputc(3, f);
    for (int c = 1; c <= 3; c++) {
        fputc(c, f);
        fputc(0x00, f);
    }
    fputc(0, f);
    fputc(63, f);
    fputc(0, f);

    struct bits b = {f, 0, 0, 0};
    long mcus = (long) ((w + 7) / 8) * (long) ((h + 7) / 8);
    for (long m = 0; m < mcus; m++)
        for (int c = 0; c < 3; c++) {
            put_bits(&b, 0, 1); /* DC: category 0 */
            put_bits(&b, 0, 1); /* AC: EOB */
        }
    flush_bits(&b);
    w16(f, 0xFFD9); /* EOI */

    int err = b.err || ferror(f);
    if (fclose(f) != 0)
        err = 1;
    return err ? -1 : 0;
}

JNIEXPORT jint JNICALL
Java_cn_renlario_aoniplayer_AVProcess_idr2Jpg(JNIEnv *env, jclass cls, jbyteArray data, jint off,
                                             jint len, jstring path, jint w, jint h) {
    (void) cls;
    (void) data;
    (void) off;
    (void) len;
    if (path == NULL || w <= 0 || h <= 0 || w > 65535 || h > 65535)
        return -1;
    const char *p = (*env)->GetStringUTFChars(env, path, NULL);
    if (p == NULL)
        return -1;
    int rc = write_grey_jpeg(p, w, h);
    (*env)->ReleaseStringUTFChars(env, path, p);
    return rc;
}
