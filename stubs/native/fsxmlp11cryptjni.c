/*
 * Stand-in for the native library fsxmlp11cryptjni behind com.fenmedor.crypto.FSXMLP11Crypt.
 * The vendor's library can't be had; this small replacement implements, through OpenSSL 3, only
 * the native members that the project's own Java calls. Handles are small non-zero ints naming
 * OpenSSL objects: certificate (1), PKCS#7 (4), signer info (5), private key (6).
 */
#include "fsossl.h"

#include <pthread.h>
#include <stdlib.h>
#include <string.h>
#include <openssl/x509v3.h>

#define FS_TYPE_CERTIFICATE 1
#define FS_TYPE_PKCS7       4
#define FS_TYPE_SIGNERINFO  5
#define FS_TYPE_PRIVATEKEY  6
#define FS_ALGOR_MD5        1
#define MAX_HANDLES         4096

static struct { int type; void *obj; } handles[MAX_HANDLES];
static pthread_mutex_t lock = PTHREAD_MUTEX_INITIALIZER;

static int put_handle(int type, void *obj)
{
    pthread_mutex_lock(&lock);
    for (int i = 0; i < MAX_HANDLES; i++) {
        if (!handles[i].obj) {
            handles[i].type = type;
            handles[i].obj = obj;
            pthread_mutex_unlock(&lock);
            return i + 1;
        }
    }
    pthread_mutex_unlock(&lock);
    return 0;
}

static void *get_handle(int h, int type)
{
    if (h < 1 || h > MAX_HANDLES || handles[h - 1].type != type)
        return NULL;
    return handles[h - 1].obj;
}

static void free_obj(int type, void *obj)
{
    switch (type) {
    case FS_TYPE_CERTIFICATE: X509_free(obj); break;
    case FS_TYPE_PKCS7: PKCS7_free(obj); break;
    case FS_TYPE_SIGNERINFO: PKCS7_SIGNER_INFO_free(obj); break;
    case FS_TYPE_PRIVATEKEY: EVP_PKEY_free(obj); break;
    }
}

static void free_handle(int h)
{
    pthread_mutex_lock(&lock);
    if (h >= 1 && h <= MAX_HANDLES && handles[h - 1].obj) {
        free_obj(handles[h - 1].type, handles[h - 1].obj);
        handles[h - 1].obj = NULL;
        handles[h - 1].type = 0;
    }
    pthread_mutex_unlock(&lock);
}

static void set_error(JNIEnv *env, jobject self, int code)
{
    fs_set_int(env, self, "ErrorCode", code);
}

static void set_string(JNIEnv *env, jobject self, const char *field, const char *value)
{
    jclass cls = (*env)->GetObjectClass(env, self);
    jfieldID id = (*env)->GetFieldID(env, cls, field, "Ljava/lang/String;");
    (*env)->SetObjectField(env, self, id, value ? (*env)->NewStringUTF(env, value) : NULL);
}

JNIEXPORT jstring JNICALL Java_com_fenmedor_crypto_FSXMLP11Crypt_GetNativeVersion(JNIEnv *env, jclass cls)
{
    return (*env)->NewStringUTF(env, "1,0,0,1");
}

static jint decode(JNIEnv *env, jobject self, jint type, jbyteArray indata, jint flag, jbyteArray key)
{
    int len = 0, klen = 0;
    char *data = fs_jbytes(env, indata, &len);
    char *pass = fs_jbytes(env, key, &klen);
    int pem = (flag & FS_FLAG_BASE64_DECODE) != 0;
    void *obj = NULL;
    int err = FS_RTN_INVALID_PARAM;
    if (data) {
        switch (type) {
        case FS_TYPE_CERTIFICATE:
            obj = fs_load_cert(data, len, pem);
            err = FS_RTN_INVALID_CERT;
            break;
        case FS_TYPE_PKCS7:
            obj = fs_load_pkcs7(data, len, pem);
            err = FS_RTN_INVALID_PKCS7;
            break;
        case FS_TYPE_PRIVATEKEY:
            obj = fs_load_key(data, len, pem, pass);
            err = FS_RTN_INVALID_KEY;
            break;
        }
    }
    free(data);
    free(pass);
    int h = obj ? put_handle(type, obj) : 0;
    if (obj && !h)
        free_obj(type, obj);
    set_error(env, self, h ? FS_RTN_SUCCESS : (obj ? FS_RTN_ERROR : err));
    return h;
}

JNIEXPORT jint JNICALL Java_com_fenmedor_crypto_FSXMLP11Crypt_XDecodeObject__I_3BI(JNIEnv *env, jobject self,
        jint type, jbyteArray indata, jint flag)
{
    return decode(env, self, type, indata, flag, NULL);
}

JNIEXPORT jint JNICALL Java_com_fenmedor_crypto_FSXMLP11Crypt_XDecodeObject__I_3BI_3B(JNIEnv *env, jobject self,
        jint type, jbyteArray indata, jint flag, jbyteArray key)
{
    return decode(env, self, type, indata, flag, key);
}

static jbyteArray encoded(JNIEnv *env, unsigned char *der, int len, int flag)
{
    jbyteArray r;
    if (flag & FS_FLAG_BASE64_ENCODE) {
        char *b64 = fs_b64_encode(der, len);
        r = fs_newbytes(env, (unsigned char *)b64, (int)strlen(b64));
        free(b64);
    } else {
        r = fs_newbytes(env, der, len);
    }
    OPENSSL_free(der);
    return r;
}

JNIEXPORT jbyteArray JNICALL Java_com_fenmedor_crypto_FSXMLP11Crypt_XEncodeObject__III(JNIEnv *env, jobject self,
        jint h, jint type, jint flag)
{
    void *obj = get_handle(h, type);
    unsigned char *der = NULL;
    int len = -1;
    if (obj) {
        switch (type) {
        case FS_TYPE_CERTIFICATE: len = i2d_X509(obj, &der); break;
        case FS_TYPE_PKCS7: len = i2d_PKCS7(obj, &der); break;
        case FS_TYPE_SIGNERINFO: len = i2d_PKCS7_SIGNER_INFO(obj, &der); break;
        case FS_TYPE_PRIVATEKEY: len = i2d_PrivateKey(obj, &der); break;
        }
    }
    if (len < 0) {
        set_error(env, self, FS_RTN_INVALID_HANDLE);
        return NULL;
    }
    set_error(env, self, FS_RTN_SUCCESS);
    return encoded(env, der, len, flag);
}

JNIEXPORT void JNICALL Java_com_fenmedor_crypto_FSXMLP11Crypt_XFreeHandle(JNIEnv *env, jobject self, jint h)
{
    free_handle(h);
}

static X509 *cert_of(JNIEnv *env, jobject self, jint h)
{
    X509 *x = get_handle(h, FS_TYPE_CERTIFICATE);
    set_error(env, self, x ? FS_RTN_SUCCESS : FS_RTN_INVALID_HANDLE);
    return x;
}

JNIEXPORT jstring JNICALL Java_com_fenmedor_crypto_FSXMLP11Crypt_XCertGetSubject(JNIEnv *env, jobject self,
        jint h, jint flag)
{
    X509 *x = cert_of(env, self, h);
    if (!x)
        return NULL;
    X509_NAME *name = X509_get_subject_name(x);
    BIO *mem = BIO_new(BIO_s_mem());
    for (int i = 0; i < X509_NAME_entry_count(name); i++) {
        X509_NAME_ENTRY *e = X509_NAME_get_entry(name, i);
        unsigned char *utf8 = NULL;
        int n = ASN1_STRING_to_UTF8(&utf8, X509_NAME_ENTRY_get_data(e));
        int nid = OBJ_obj2nid(X509_NAME_ENTRY_get_object(e));
        BIO_printf(mem, "%s%s=%.*s", i ? "\n" : "", nid == NID_undef ? "UNDEF" : OBJ_nid2sn(nid),
                   n < 0 ? 0 : n, utf8 ? (char *)utf8 : "");
        OPENSSL_free(utf8);
    }
    BIO_write(mem, "", 1);
    char *p;
    BIO_get_mem_data(mem, &p);
    jstring r = (*env)->NewStringUTF(env, p);
    BIO_free(mem);
    return r;
}

static jstring asn1_time(JNIEnv *env, const ASN1_TIME *t)
{
    char buf[32];
    int n = ASN1_STRING_length(t);
    if (n >= (int)sizeof(buf))
        n = sizeof(buf) - 1;
    memcpy(buf, ASN1_STRING_get0_data(t), n);
    buf[n] = 0;
    return (*env)->NewStringUTF(env, buf);
}

JNIEXPORT jstring JNICALL Java_com_fenmedor_crypto_FSXMLP11Crypt_XCertGetNotBefore(JNIEnv *env, jobject self,
        jint h, jint flag)
{
    X509 *x = cert_of(env, self, h);
    return x ? asn1_time(env, X509_get0_notBefore(x)) : NULL;
}

JNIEXPORT jstring JNICALL Java_com_fenmedor_crypto_FSXMLP11Crypt_XCertGetNotAfter(JNIEnv *env, jobject self,
        jint h, jint flag)
{
    X509 *x = cert_of(env, self, h);
    return x ? asn1_time(env, X509_get0_notAfter(x)) : NULL;
}

JNIEXPORT jbyteArray JNICALL Java_com_fenmedor_crypto_FSXMLP11Crypt_XCertGetDigest(JNIEnv *env, jobject self,
        jint h, jint algor)
{
    X509 *x = cert_of(env, self, h);
    if (!x)
        return NULL;
    unsigned char md[EVP_MAX_MD_SIZE];
    unsigned int n = 0;
    X509_digest(x, algor == FS_ALGOR_MD5 ? EVP_md5() : EVP_sha1(), md, &n);
    return fs_newbytes(env, md, n);
}

JNIEXPORT jstring JNICALL Java_com_fenmedor_crypto_FSXMLP11Crypt_PKCS7Sign(JNIEnv *env, jobject self,
        jstring cert, jstring key, jstring keyPass, jint hStore, jbyteArray data, jint flag, jint reserved)
{
    return fs_jsign(env, self, "ErrorCode", cert, key, keyPass, data, flag);
}

static char *b64_der(int len, unsigned char *der)
{
    char *s = fs_b64_encode(der, len);
    OPENSSL_free(der);
    return s;
}

/* Keeps the signer's certificate and signer info as handles and as Base64 in the Java fields. */
static void keep_signer(JNIEnv *env, jobject self, X509 *signer, PKCS7_SIGNER_INFO *si)
{
    jclass cls = (*env)->GetObjectClass(env, self);
    jfieldID fc = (*env)->GetFieldID(env, cls, "hSignerCert", "I");
    jfieldID fi = (*env)->GetFieldID(env, cls, "hSignerInfo", "I");
    free_handle((*env)->GetIntField(env, self, fc));
    free_handle((*env)->GetIntField(env, self, fi));
    (*env)->SetIntField(env, self, fc, put_handle(FS_TYPE_CERTIFICATE, X509_dup(signer)));
    (*env)->SetIntField(env, self, fi, put_handle(FS_TYPE_SIGNERINFO, ASN1_item_dup(ASN1_ITEM_rptr(PKCS7_SIGNER_INFO), si)));
    unsigned char *der = NULL;
    char *s = b64_der(i2d_X509(signer, &der), der);
    set_string(env, self, "strSignerCert", s);
    free(s);
    der = NULL;
    s = b64_der(i2d_PKCS7_SIGNER_INFO(si, &der), der);
    set_string(env, self, "strSignerInfo", s);
    free(s);
}

static int verify(JNIEnv *env, jobject self, const char *b64, const char *data, int datalen, int attime)
{
    PKCS7 *p7 = fs_load_pkcs7(b64, strlen(b64), 1);
    if (!p7 || !PKCS7_type_is_signed(p7)) {
        PKCS7_free(p7);
        return FS_RTN_INVALID_PKCS7;
    }
    int rc = FS_RTN_SUCCESS;
    STACK_OF(X509) *signers = PKCS7_get0_signers(p7, NULL, 0);
    STACK_OF(PKCS7_SIGNER_INFO) *infos = PKCS7_get_signer_info(p7);
    X509_STORE *store = X509_STORE_new();
    BIO *in = data ? BIO_new_mem_buf(data, datalen) : NULL;
    if (!signers || sk_X509_num(signers) < 1 || !infos || sk_PKCS7_SIGNER_INFO_num(infos) < 1) {
        rc = FS_RTN_PKCS7_NO_CERTIFICATE;
        goto done;
    }
    if (PKCS7_verify(p7, NULL, store, in, NULL, PKCS7_NOVERIFY | PKCS7_BINARY) != 1) {
        rc = FS_RTN_BAD_SIGNATURE;
        goto done;
    }
    X509 *signer = sk_X509_value(signers, 0);
    if (attime != 0) {
        time_t t = (time_t)attime;
        if (X509_cmp_time(X509_get0_notBefore(signer), &t) > 0) {
            rc = FS_RTN_CERT_NOT_YET_VALID;
            goto done;
        }
        if (X509_cmp_time(X509_get0_notAfter(signer), &t) < 0) {
            rc = FS_RTN_CERT_EXPIRED;
            goto done;
        }
    }
    keep_signer(env, self, signer, sk_PKCS7_SIGNER_INFO_value(infos, 0));
done:
    BIO_free(in);
    X509_STORE_free(store);
    sk_X509_free(signers);
    PKCS7_free(p7);
    return rc;
}

JNIEXPORT jint JNICALL Java_com_fenmedor_crypto_FSXMLP11Crypt_PKCS7Verify(JNIEnv *env, jobject self,
        jint hStore, jstring pkcs7, jbyteArray data, jstring subject, jint flag, jint kukey, jint attime)
{
    int datalen = 0;
    char *p = fs_jstr(env, pkcs7);
    char *d = fs_jbytes(env, data, &datalen);
    int rc = p ? verify(env, self, p, d, datalen, attime) : FS_RTN_INVALID_PARAM;
    free(p);
    free(d);
    set_error(env, self, rc);
    return rc;
}

static X509 *cert_file(const char *path)
{
    size_t len;
    char *text = path ? fs_read_file(path, &len) : NULL;
    if (!text)
        return NULL;
    X509 *x = fs_load_cert(text, len, memmem(text, len, "-----BEGIN", 10) != NULL);
    free(text);
    return x;
}

JNIEXPORT jstring JNICALL Java_com_fenmedor_crypto_FSXMLP11Crypt_PKCS7Encrypt(JNIEnv *env, jobject self,
        jstring certFile, jbyteArray plain, jint flag, jint reserved)
{
    int len = 0;
    char *path = fs_jstr(env, certFile);
    char *d = fs_jbytes(env, plain, &len);
    X509 *x = cert_file(path);
    char *out = NULL;
    int rc = FS_RTN_INVALID_CERT;
    if (x && d) {
        STACK_OF(X509) *certs = sk_X509_new_null();
        sk_X509_push(certs, x);
        BIO *in = BIO_new_mem_buf(d, len);
        PKCS7 *p7 = PKCS7_encrypt(certs, in, EVP_aes_256_cbc(), PKCS7_BINARY);
        rc = FS_RTN_ENCRYPT_ERROR;
        if (p7) {
            unsigned char *der = NULL;
            out = b64_der(i2d_PKCS7(p7, &der), der);
            rc = FS_RTN_SUCCESS;
        }
        PKCS7_free(p7);
        BIO_free(in);
        sk_X509_free(certs);
    }
    X509_free(x);
    free(path);
    free(d);
    set_error(env, self, rc);
    jstring r = out ? (*env)->NewStringUTF(env, out) : NULL;
    free(out);
    return r;
}

JNIEXPORT jbyteArray JNICALL Java_com_fenmedor_crypto_FSXMLP11Crypt_PKCS7Decrypt(JNIEnv *env, jobject self,
        jstring certFile, jstring keyFile, jstring keyPass, jstring pkcs7, jint flag, jint reserved)
{
    char *cpath = fs_jstr(env, certFile), *kpath = fs_jstr(env, keyFile);
    char *pass = fs_jstr(env, keyPass), *p = fs_jstr(env, pkcs7);
    X509 *x = cert_file(cpath);
    size_t klen;
    char *ktext = kpath ? fs_read_file(kpath, &klen) : NULL;
    EVP_PKEY *k = ktext ? fs_load_key(ktext, klen, 1, pass) : NULL;
    unsigned char *out = NULL;
    int outlen = 0;
    int rc = !x ? FS_RTN_INVALID_CERT : !k ? FS_RTN_INVALID_KEY : !p ? FS_RTN_INVALID_PARAM
           : fs_decrypt(x, k, p, &out, &outlen);
    jbyteArray r = out ? fs_newbytes(env, out, outlen) : NULL;
    set_error(env, self, rc);
    free(out);
    EVP_PKEY_free(k);
    X509_free(x);
    free(ktext); free(cpath); free(kpath); free(pass); free(p);
    return r;
}
