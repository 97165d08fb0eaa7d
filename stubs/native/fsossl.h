/*
 * Shared OpenSSL code of the stand-ins for the native libraries fsxmlp11cryptjni, nativesigner
 * and JavaP11Api (see README: "Stand-ins"). Not the vendors' libraries: small replacements that
 * do the same work through OpenSSL 3.
 */
#ifndef FSOSSL_H
#define FSOSSL_H

#define _GNU_SOURCE

#include <jni.h>
#include <openssl/evp.h>
#include <openssl/pkcs7.h>
#include <openssl/x509.h>

/* FSXMLP11Crypt's FS_RTN_* and FS_FLAG_* values */
#define FS_RTN_SUCCESS              0
#define FS_RTN_ERROR                5001
#define FS_RTN_INVALID_PARAM        5005
#define FS_RTN_INVALID_HANDLE       5006
#define FS_RTN_CERT_EXPIRED         5011
#define FS_RTN_CERT_NOT_YET_VALID   5012
#define FS_RTN_BAD_SIGNATURE        5036
#define FS_RTN_INVALID_CERT         5040
#define FS_RTN_INVALID_PKCS7        5042
#define FS_RTN_INVALID_KEY          5043
#define FS_RTN_PKCS7_NO_CERTIFICATE 5052
#define FS_RTN_UNMATCH_CERT_KEY     5060
#define FS_RTN_SIGN_ERROR           5061
#define FS_RTN_ENCRYPT_ERROR        5063
#define FS_RTN_DECRYPT_ERROR        5064

#define FS_FLAG_CERT_NOATTACH 256
#define FS_FLAG_BASE64_ENCODE 4096
#define FS_FLAG_BASE64_DECODE 8192
#define FS_FLAG_DETACHMSG     16384

/* Base64: decoding skips every character outside the alphabet (line breaks, PEM lines' spaces). */
unsigned char *fs_b64_decode(const char *text, size_t len, int *outlen);
char *fs_b64_encode(const unsigned char *data, int len);

/* PEM (with or without its BEGIN/END lines) when pem is set, else DER. */
X509 *fs_load_cert(const char *data, size_t len, int pem);
EVP_PKEY *fs_load_key(const char *data, size_t len, int pem, const char *pass);
PKCS7 *fs_load_pkcs7(const char *data, size_t len, int pem);
/* Reads a whole file, NUL-terminated; NULL when it can't. */
char *fs_read_file(const char *path, size_t *len);

/* PKCS#7 SignedData over data as Base64 of its DER; returns an FS_RTN_* code. */
int fs_sign(const char *cert, size_t certlen, const char *key, size_t keylen, const char *pass,
            const unsigned char *data, int datalen, int flags, char **out);
/* fs_sign on Java values: the Base64 string or null, with the FS_RTN_* code in the field errfield. */
jstring fs_jsign(JNIEnv *env, jobject self, const char *errfield, jstring cert, jstring key, jstring pass,
                 jbyteArray data, jint flags);
/* Plain bytes of a Base64 PKCS#7 EnvelopedData; returns an FS_RTN_* code. */
int fs_decrypt(X509 *cert, EVP_PKEY *key, const char *b64, unsigned char **out, int *outlen);

/* JNI helpers: copies of Java values, freed with free(). */
char *fs_jstr(JNIEnv *env, jstring s);
char *fs_jbytes(JNIEnv *env, jbyteArray a, int *len);
jbyteArray fs_newbytes(JNIEnv *env, const unsigned char *data, int len);
void fs_set_int(JNIEnv *env, jobject obj, const char *field, int value);

#endif
