/*
 * Stand-in for the native library nativesigner behind com.fenmedor.crypto.NativeSigner: signs
 * through OpenSSL 3 as the fsxmlp11cryptjni stand-in does. Not the vendor's library.
 */
#include "fsossl.h"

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
    return fs_jsign(env, self, "ErrorCode", cert, key, password, data, flags);
}
