/*
 * Stand-in for the native library JavaP11Api behind com.fenmedor.p11api, which binds a PKCS#11
 * token (a device). The device is not rebuilt: this is a software token kept in the folder that
 * the environment variable P11_TOKEN_DIR names, holding the user PIN in the file "pin" and, for
 * each key label, LABEL.key (PEM private key) and LABEL.crt (its PEM certificate). Signing and
 * decrypting go through OpenSSL 3 as the other stand-ins do.
 */
#include "fsossl.h"

#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include <unistd.h>

#define CKR_OK                 0x00
#define CKR_KEY_HANDLE_INVALID 0x60
#define CKR_PIN_INCORRECT      0xA0
#define CKR_PIN_LEN_RANGE      0xA2
#define CKR_FUNCTION_FAILED    0x06
#define CKR_TOKEN_NOT_PRESENT  0xE0

static int sessions;

static char *token_file(const char *name, const char *ext)
{
    const char *dir = getenv("P11_TOKEN_DIR");
    if (!dir || !name || strchr(name, '/'))
        return NULL;
    char *path = malloc(strlen(dir) + strlen(name) + strlen(ext) + 2);
    sprintf(path, "%s/%s%s", dir, name, ext);
    return path;
}

static char *read_token(const char *name, const char *ext, size_t *len)
{
    char *path = token_file(name, ext);
    char *text = path ? fs_read_file(path, len) : NULL;
    free(path);
    return text;
}

static int check_pin(const char *pin)
{
    size_t len;
    char *stored = read_token("pin", "", &len);
    if (!stored)
        return CKR_TOKEN_NOT_PRESENT;
    while (len > 0 && (stored[len - 1] == '\n' || stored[len - 1] == '\r'))
        stored[--len] = 0;
    int rc = (pin && strcmp(stored, pin) == 0) ? CKR_OK : CKR_PIN_INCORRECT;
    free(stored);
    return rc;
}

JNIEXPORT jstring JNICALL Java_com_fenmedor_p11api_getNativeVersion(JNIEnv *env, jclass cls)
{
    return (*env)->NewStringUTF(env, "1,0,0,3");
}

JNIEXPORT jint JNICALL Java_com_fenmedor_p11api_p11_1init(JNIEnv *env, jobject self)
{
    const char *dir = getenv("P11_TOKEN_DIR");
    return (dir && access(dir, R_OK | X_OK) == 0) ? CKR_OK : CKR_TOKEN_NOT_PRESENT;
}

JNIEXPORT jint JNICALL Java_com_fenmedor_p11api_p11_1final(JNIEnv *env, jobject self)
{
    return CKR_OK;
}

JNIEXPORT jint JNICALL Java_com_fenmedor_p11api_SessionInit(JNIEnv *env, jobject self)
{
    fs_set_int(env, self, "Session", ++sessions);
    return CKR_OK;
}

JNIEXPORT jint JNICALL Java_com_fenmedor_p11api_SessionFinal(JNIEnv *env, jobject self)
{
    fs_set_int(env, self, "Session", 0);
    return CKR_OK;
}

JNIEXPORT jint JNICALL Java_com_fenmedor_p11api_Login(JNIEnv *env, jobject self, jstring pin)
{
    char *p = fs_jstr(env, pin);
    int rc = check_pin(p);
    free(p);
    return rc;
}

JNIEXPORT jint JNICALL Java_com_fenmedor_p11api_Logout(JNIEnv *env, jobject self)
{
    return CKR_OK;
}

JNIEXPORT jint JNICALL Java_com_fenmedor_p11api_ChangePin(JNIEnv *env, jobject self, jstring oldPin, jstring newPin)
{
    char *o = fs_jstr(env, oldPin), *n = fs_jstr(env, newPin);
    int rc = check_pin(o);
    if (rc == CKR_OK && (!n || !*n))
        rc = CKR_PIN_LEN_RANGE;
    if (rc == CKR_OK) {
        char *path = token_file("pin", "");
        FILE *f = path ? fopen(path, "w") : NULL;
        if (!f || fputs(n, f) < 0)
            rc = CKR_FUNCTION_FAILED;
        if (f && fclose(f) != 0)
            rc = CKR_FUNCTION_FAILED;
        free(path);
    }
    free(o);
    free(n);
    return rc;
}

JNIEXPORT jstring JNICALL Java_com_fenmedor_p11api_Sign(JNIEnv *env, jobject self, jstring label, jstring pin,
        jbyteArray data, jint flags)
{
    char *l = fs_jstr(env, label), *p = fs_jstr(env, pin);
    int datalen = 0;
    char *d = fs_jbytes(env, data, &datalen);
    size_t klen = 0, clen = 0;
    char *key = NULL, *cert = NULL, *out = NULL;
    int rc = check_pin(p);
    if (rc == CKR_OK) {
        key = read_token(l, ".key", &klen);
        cert = read_token(l, ".crt", &clen);
        if (!key || !cert || !d)
            rc = CKR_KEY_HANDLE_INVALID;
        else if (fs_sign(cert, clen, key, klen, p, (unsigned char *)d, datalen, flags, &out) != FS_RTN_SUCCESS)
            rc = CKR_FUNCTION_FAILED;
    }
    fs_set_int(env, self, "nErrorCode", rc);
    jstring r = out ? (*env)->NewStringUTF(env, out) : NULL;
    free(l); free(p); free(d); free(key); free(cert); free(out);
    return r;
}

JNIEXPORT jbyteArray JNICALL Java_com_fenmedor_p11api_Decrypt(JNIEnv *env, jobject self, jstring label, jstring pin,
        jstring enData)
{
    char *l = fs_jstr(env, label), *p = fs_jstr(env, pin), *e = fs_jstr(env, enData);
    size_t klen = 0, clen = 0;
    char *key = NULL, *cert = NULL;
    unsigned char *out = NULL;
    int outlen = 0;
    int rc = check_pin(p);
    if (rc == CKR_OK) {
        key = read_token(l, ".key", &klen);
        cert = read_token(l, ".crt", &clen);
        EVP_PKEY *k = key ? fs_load_key(key, klen, 1, p) : NULL;
        X509 *x = cert ? fs_load_cert(cert, clen, 1) : NULL;
        if (!k || !x || !e)
            rc = CKR_KEY_HANDLE_INVALID;
        else if (fs_decrypt(x, k, e, &out, &outlen) != FS_RTN_SUCCESS)
            rc = CKR_FUNCTION_FAILED;
        EVP_PKEY_free(k);
        X509_free(x);
    }
    fs_set_int(env, self, "nErrorCode", rc);
    jbyteArray r = out ? fs_newbytes(env, out, outlen) : NULL;
    free(l); free(p); free(e); free(key); free(cert); free(out);
    return r;
}
