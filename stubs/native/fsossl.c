/*
 * Shared OpenSSL code of the stand-ins for the native libraries fsxmlp11cryptjni, nativesigner
 * and JavaP11Api (see README: "Stand-ins").
 */
#include "fsossl.h"

#include <stdlib.h>
#include <string.h>
#include <openssl/pem.h>

static int b64_value(unsigned char c)
{
    if (c >= 'A' && c <= 'Z') return c - 'A';
    if (c >= 'a' && c <= 'z') return c - 'a' + 26;
    if (c >= '0' && c <= '9') return c - '0' + 52;
    if (c == '+') return 62;
    if (c == '/') return 63;
    return -1;
}

unsigned char *fs_b64_decode(const char *text, size_t len, int *outlen)
{
    unsigned char *out = malloc(len * 3 / 4 + 3);
    unsigned int acc = 0;
    int bits = 0, n = 0;
    for (size_t i = 0; i < len; i++) {
        int v = b64_value((unsigned char)text[i]);
        if (v < 0)
            continue;
        acc = (acc << 6) | v;
        bits += 6;
        if (bits >= 8) {
            bits -= 8;
            out[n++] = (acc >> bits) & 0xff;
        }
    }
    *outlen = n;
    return out;
}

char *fs_b64_encode(const unsigned char *data, int len)
{
    char *out = malloc(4 * ((len + 2) / 3) + 1);
    EVP_EncodeBlock((unsigned char *)out, data, len);
    return out;
}

/* Body bytes: DER as given, or decoded from PEM text with or without its BEGIN/END lines. */
static unsigned char *der_of(const char *data, size_t len, int pem, int *derlen)
{
    if (!pem) {
        unsigned char *der = malloc(len ? len : 1);
        memcpy(der, data, len);
        *derlen = (int)len;
        return der;
    }
    const char *begin = memmem(data, len, "-----BEGIN", 10);
    if (begin) {
        const char *eol = memchr(begin, '\n', len - (begin - data));
        const char *end = eol ? memmem(eol, len - (eol - data), "-----END", 8) : NULL;
        if (!eol || !end)
            return NULL;
        return fs_b64_decode(eol, end - eol, derlen);
    }
    return fs_b64_decode(data, len, derlen);
}

X509 *fs_load_cert(const char *data, size_t len, int pem)
{
    int derlen;
    unsigned char *der = der_of(data, len, pem, &derlen);
    if (!der)
        return NULL;
    const unsigned char *p = der;
    X509 *x = d2i_X509(NULL, &p, derlen);
    free(der);
    return x;
}

PKCS7 *fs_load_pkcs7(const char *data, size_t len, int pem)
{
    int derlen;
    unsigned char *der = der_of(data, len, pem, &derlen);
    if (!der)
        return NULL;
    const unsigned char *p = der;
    PKCS7 *p7 = d2i_PKCS7(NULL, &p, derlen);
    free(der);
    return p7;
}

EVP_PKEY *fs_load_key(const char *data, size_t len, int pem, const char *pass)
{
    EVP_PKEY *key = NULL;
    if (pem && memmem(data, len, "-----BEGIN", 10)) {
        BIO *bio = BIO_new_mem_buf(data, (int)len);
        key = PEM_read_bio_PrivateKey(bio, NULL, NULL, (void *)(pass ? pass : ""));
        BIO_free(bio);
        return key;
    }
    int derlen;
    unsigned char *der = der_of(data, len, pem, &derlen);
    if (!der)
        return NULL;
    BIO *bio = BIO_new_mem_buf(der, derlen);
    key = d2i_PKCS8PrivateKey_bio(bio, NULL, NULL, (void *)(pass ? pass : ""));
    BIO_free(bio);
    if (!key) {
        const unsigned char *p = der;
        key = d2i_AutoPrivateKey(NULL, &p, derlen);
    }
    free(der);
    return key;
}

char *fs_read_file(const char *path, size_t *len)
{
    FILE *f = fopen(path, "rb");
    if (!f)
        return NULL;
    size_t cap = 4096, n = 0, r;
    char *buf = malloc(cap + 1);
    while ((r = fread(buf + n, 1, cap - n, f)) > 0) {
        n += r;
        if (n == cap)
            buf = realloc(buf, (cap *= 2) + 1);
    }
    fclose(f);
    buf[n] = 0;
    *len = n;
    return buf;
}

int fs_sign(const char *cert, size_t certlen, const char *key, size_t keylen, const char *pass,
            const unsigned char *data, int datalen, int flags, char **out)
{
    int rc = FS_RTN_SUCCESS;
    X509 *x = fs_load_cert(cert, certlen, 1);
    EVP_PKEY *k = NULL;
    BIO *in = NULL;
    PKCS7 *p7 = NULL;
    *out = NULL;
    if (!x) {
        rc = FS_RTN_INVALID_CERT;
        goto done;
    }
    if (!(k = fs_load_key(key, keylen, 1, pass))) {
        rc = FS_RTN_INVALID_KEY;
        goto done;
    }
    if (X509_check_private_key(x, k) != 1) {
        rc = FS_RTN_UNMATCH_CERT_KEY;
        goto done;
    }
    int f = PKCS7_BINARY;
    if (flags & FS_FLAG_DETACHMSG)
        f |= PKCS7_DETACHED;
    if (flags & FS_FLAG_CERT_NOATTACH)
        f |= PKCS7_NOCERTS;
    in = BIO_new_mem_buf(data, datalen);
    if (!(p7 = PKCS7_sign(x, k, NULL, in, f))) {
        rc = FS_RTN_SIGN_ERROR;
        goto done;
    }
    unsigned char *der = NULL;
    int derlen = i2d_PKCS7(p7, &der);
    *out = fs_b64_encode(der, derlen);
    OPENSSL_free(der);
done:
    PKCS7_free(p7);
    BIO_free(in);
    EVP_PKEY_free(k);
    X509_free(x);
    return rc;
}

jstring fs_jsign(JNIEnv *env, jobject self, const char *errfield, jstring cert, jstring key, jstring pass,
                 jbyteArray data, jint flags)
{
    int datalen = 0;
    char *c = fs_jstr(env, cert), *k = fs_jstr(env, key), *p = fs_jstr(env, pass);
    char *d = fs_jbytes(env, data, &datalen);
    char *out = NULL;
    int rc = (c && k && d) ? fs_sign(c, strlen(c), k, strlen(k), p, (unsigned char *)d, datalen, flags, &out)
                           : FS_RTN_INVALID_PARAM;
    free(c); free(k); free(p); free(d);
    fs_set_int(env, self, errfield, rc);
    jstring r = out ? (*env)->NewStringUTF(env, out) : NULL;
    free(out);
    return r;
}

int fs_decrypt(X509 *cert, EVP_PKEY *key, const char *b64, unsigned char **out, int *outlen)
{
    PKCS7 *p7 = fs_load_pkcs7(b64, strlen(b64), 1);
    *out = NULL;
    if (!p7 || !PKCS7_type_is_enveloped(p7)) {
        PKCS7_free(p7);
        return FS_RTN_INVALID_PKCS7;
    }
    BIO *mem = BIO_new(BIO_s_mem());
    int rc = FS_RTN_DECRYPT_ERROR;
    if (PKCS7_decrypt(p7, key, cert, mem, PKCS7_BINARY) == 1) {
        char *p;
        long n = BIO_get_mem_data(mem, &p);
        *out = malloc(n ? n : 1);
        memcpy(*out, p, n);
        *outlen = (int)n;
        rc = FS_RTN_SUCCESS;
    }
    BIO_free(mem);
    PKCS7_free(p7);
    return rc;
}

char *fs_jstr(JNIEnv *env, jstring s)
{
    if (!s)
        return NULL;
    const char *c = (*env)->GetStringUTFChars(env, s, NULL);
    char *copy = strdup(c);
    (*env)->ReleaseStringUTFChars(env, s, c);
    return copy;
}

char *fs_jbytes(JNIEnv *env, jbyteArray a, int *len)
{
    if (!a)
        return NULL;
    *len = (*env)->GetArrayLength(env, a);
    char *buf = malloc(*len + 1);
    (*env)->GetByteArrayRegion(env, a, 0, *len, (jbyte *)buf);
    buf[*len] = 0;
    return buf;
}

jbyteArray fs_newbytes(JNIEnv *env, const unsigned char *data, int len)
{
    jbyteArray a = (*env)->NewByteArray(env, len);
    (*env)->SetByteArrayRegion(env, a, 0, len, (const jbyte *)data);
    return a;
}

void fs_set_int(JNIEnv *env, jobject obj, const char *field, int value)
{
    jclass cls = (*env)->GetObjectClass(env, obj);
    (*env)->SetIntField(env, obj, (*env)->GetFieldID(env, cls, field, "I"), value);
}
