/*
 * Stand-in for the native library nativesigner behind com.fenmedor.crypto.NativeSigner: signs
 * through OpenSSL 3 as the fsxmlp11cryptjni stand-in does. Not the vendor's library.
 */
#include "fsossl.h"

#include <stdlib.h>
#include <string.h>

JNIEXPORT jstring JNICALL Java_com_fenmedor_crypto_NativeSigner_getNativeVersion(JNIEnv *env, jclass cls)
{
    return (*env)->NewStringUTF(env, "1,0,0,2");
}

JNIEXPORT void JNICALL Java_com_fenmedor_crypto_NativeSigner_OpenSSLInit(JNIEnv *env, jclass cls)
{
    OPENSSL_init_crypto(0, NULL);
}

JNIEXPORT void JNICALL Java_com_fenmedor_crypto_NativeSigner_OpenSSLTerm(JNIEnv *env, jclass cls)
{
}

JNIEXPORT jstring JNICALL Java_com_fenmedor_crypto_NativeSigner_Sign(JNIEnv *env, jobject self,
        jstring cert, jstring key, jstring password, jbyteArray data, jint flags)
{
    int datalen = 0;
    char *c = fs_jstr(env, cert), *k = fs_jstr(env, key), *p = fs_jstr(env, password);
    char *d = fs_jbytes(env, data, &datalen);
    char *out = NULL;
    int rc = (c && k && d) ? fs_sign(c, strlen(c), k, strlen(k), p, (unsigned char *)d, datalen, flags, &out)
                           : FS_RTN_INVALID_PARAM;
    free(c); free(k); free(p); free(d);
    fs_set_int(env, self, "ErrorCode", rc);
    jstring r = out ? (*env)->NewStringUTF(env, out) : NULL;
    free(out);
    return r;
}
