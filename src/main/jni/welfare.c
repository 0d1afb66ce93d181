/*
 * The native library "welfare" behind WelfareJniHelper: the payment code (a TOTP after the user id)
 * and the AES encryption of the stored user info.
 */
#include <jni.h>
#include <stdint.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include <openssl/evp.h>
#include <openssl/hmac.h>
#include <openssl/rand.h>

#define IV_SIZE 16

/* AES-128: the first 16 bytes */
static const unsigned char AES_KEY[] = "Welfare-NativeK1";

/* The first length UTF-16 characters of text as (modified) UTF-8, or NULL with an exception pending. */
static char *utf_region(JNIEnv *env, jstring text, jint length) {
    char *chars = calloc(length > 0 ? (size_t) length * 3 + 1 : 1, 1);
    (*env)->GetStringUTFRegion(env, text, 0, length, chars);
    if ((*env)->ExceptionCheck(env)) {
        free(chars);
        return NULL;
    }
    return chars;
}

JNIEXPORT jstring JNICALL
Java_com_cn21_welfare_util_WelfareJniHelper_aesEncrypt(JNIEnv *env, jclass clazz, jstring text, jint length) {
    char *plain = utf_region(env, text, length);
    if (plain == NULL) {
        return NULL;
    }
    int size = (int) strlen(plain), update = 0, final = 0;
    unsigned char *data = malloc(IV_SIZE + size + 16);
    RAND_bytes(data, IV_SIZE);
    EVP_CIPHER_CTX *ctx = EVP_CIPHER_CTX_new();
    EVP_EncryptInit_ex(ctx, EVP_aes_128_cbc(), NULL, AES_KEY, data);
    EVP_EncryptUpdate(ctx, data + IV_SIZE, &update, (unsigned char *) plain, size);
    EVP_EncryptFinal_ex(ctx, data + IV_SIZE + update, &final);
    EVP_CIPHER_CTX_free(ctx);

    int total = IV_SIZE + update + final;
    char *base64 = malloc(4 * ((total + 2) / 3) + 1);
    EVP_EncodeBlock((unsigned char *) base64, data, total);
    jstring result = (*env)->NewStringUTF(env, base64);
    free(base64);
    free(data);
    free(plain);
    return result;
}

JNIEXPORT jstring JNICALL
Java_com_cn21_welfare_util_WelfareJniHelper_aesDecrypt(JNIEnv *env, jclass clazz, jstring text, jint length) {
    char *base64 = utf_region(env, text, length);
    if (base64 == NULL) {
        return NULL;
    }
    int size = (int) strlen(base64), ok = 0, update = 0, final = 0;
    unsigned char *data = malloc(size / 4 * 3 + 1);
    unsigned char *plain = malloc(size + 1);
    int total = size % 4 == 0 ? EVP_DecodeBlock(data, (unsigned char *) base64, size) : -1;
    if (total > 0) {
        total -= (base64[size - 1] == '=') + (base64[size - 2] == '=');
    }
    if (total >= 2 * IV_SIZE && (total - IV_SIZE) % 16 == 0) {
        EVP_CIPHER_CTX *ctx = EVP_CIPHER_CTX_new();
        ok = EVP_DecryptInit_ex(ctx, EVP_aes_128_cbc(), NULL, AES_KEY, data)
             && EVP_DecryptUpdate(ctx, plain, &update, data + IV_SIZE, total - IV_SIZE)
             && EVP_DecryptFinal_ex(ctx, plain + update, &final);
        EVP_CIPHER_CTX_free(ctx);
    }
    plain[ok ? update + final : 0] = '\0';
    jstring result = (*env)->NewStringUTF(env, (char *) plain);
    free(plain);
    free(data);
    free(base64);
    return result;
}

/* userId in decimal, then RFC 6238's 6-digit one-time password (HMAC-SHA1 keyed by the token). */
JNIEXPORT jstring JNICALL
Java_com_cn21_welfare_util_WelfareJniHelper_generatedCode(JNIEnv *env, jclass clazz, jlong userId, jstring token,
                                                         jint validitySeconds, jlong timestampSeconds) {
    if (validitySeconds < 1) {
        (*env)->ThrowNew(env, (*env)->FindClass(env, "java/lang/IllegalArgumentException"),
                         "validitySeconds must be at least 1");
        return NULL;
    }
    uint64_t counter = (uint64_t) (timestampSeconds / validitySeconds);
    unsigned char message[8];
    for (int i = 7; i >= 0; i--) {
        message[i] = (unsigned char) (counter & 0xff);
        counter >>= 8;
    }
    const char *key = (*env)->GetStringUTFChars(env, token, NULL);
    unsigned char mac[EVP_MAX_MD_SIZE];
    unsigned int macLength = 0;
    HMAC(EVP_sha1(), key, (int) strlen(key), message, sizeof(message), mac, &macLength);
    (*env)->ReleaseStringUTFChars(env, token, key);

    int offset = mac[macLength - 1] & 0x0f;
    uint32_t binary = ((uint32_t) (mac[offset] & 0x7f) << 24) | ((uint32_t) mac[offset + 1] << 16)
                      | ((uint32_t) mac[offset + 2] << 8) | mac[offset + 3];
    char code[48];
    snprintf(code, sizeof(code), "%lld%06u", (long long) userId, (unsigned) (binary % 1000000));
    return (*env)->NewStringUTF(env, code);
}
