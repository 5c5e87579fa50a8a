/*
 * dpconnect : enveloppe des echanges avec le portail (ConnectionHelper).
 *
 * Sceller (dataDictionaryWithString) :
 *   K      = 32 octets aleatoires (cle de session), N = 12 octets aleatoires
 *   crypt  = ChaCha20(K, N, compteur 1) du texte UTF-8
 *   envKey = N || ChaCha20(SHA-256(serverKey), N, compteur 0) de K      (44 octets)
 *   crypted = HMAC-SHA-256(applicationKey, envKey || crypt)             (32 octets)
 * Ouvrir (stringWithDataDictionary) : verifie le sceau, retrouve K, dechiffre ; null si refuse.
 */
#include <jni.h>
#include <stdint.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>

#define NONCE_SIZE 12
#define KEY_SIZE 32
#define ENVKEY_SIZE (NONCE_SIZE + KEY_SIZE)
#define SEAL_SIZE 32

/* SHA-256 */

typedef struct {
	uint32_t h[8];
	uint64_t len;
	uint8_t buf[64];
	size_t used;
} sha256_ctx;

static const uint32_t K256[64] = {
	0x428a2f98, 0x71374491, 0xb5c0fbcf, 0xe9b5dba5, 0x3956c25b, 0x59f111f1, 0x923f82a4, 0xab1c5ed5,
	0xd807aa98, 0x12835b01, 0x243185be, 0x550c7dc3, 0x72be5d74, 0x80deb1fe, 0x9bdc06a7, 0xc19bf174,
	0xe49b69c1, 0xefbe4786, 0x0fc19dc6, 0x240ca1cc, 0x2de92c6f, 0x4a7484aa, 0x5cb0a9dc, 0x76f988da,
	0x983e5152, 0xa831c66d, 0xb00327c8, 0xbf597fc7, 0xc6e00bf3, 0xd5a79147, 0x06ca6351, 0x14292967,
	0x27b70a85, 0x2e1b2138, 0x4d2c6dfc, 0x53380d13, 0x650a7354, 0x766a0abb, 0x81c2c92e, 0x92722c85,
	0xa2bfe8a1, 0xa81a664b, 0xc24b8b70, 0xc76c51a3, 0xd192e819, 0xd6990624, 0xf40e3585, 0x106aa070,
	0x19a4c116, 0x1e376c08, 0x2748774c, 0x34b0bcb5, 0x391c0cb3, 0x4ed8aa4a, 0x5b9cca4f, 0x682e6ff3,
	0x748f82ee, 0x78a5636f, 0x84c87814, 0x8cc70208, 0x90befffa, 0xa4506ceb, 0xbef9a3f7, 0xc67178f2
};

#define ROR(x, n) (((x) >> (n)) | ((x) << (32 - (n))))

static void sha256_block(sha256_ctx *c, const uint8_t *p)
{
	uint32_t w[64], a, b, d, e, f, g, h, cc, t1, t2;
	int i;
	for (i = 0; i < 16; i++)
		w[i] = ((uint32_t)p[4 * i] << 24) | ((uint32_t)p[4 * i + 1] << 16) | ((uint32_t)p[4 * i + 2] << 8) | p[4 * i + 3];
	for (i = 16; i < 64; i++)
		w[i] = w[i - 16] + (ROR(w[i - 15], 7) ^ ROR(w[i - 15], 18) ^ (w[i - 15] >> 3)) + w[i - 7]
			+ (ROR(w[i - 2], 17) ^ ROR(w[i - 2], 19) ^ (w[i - 2] >> 10));
	a = c->h[0]; b = c->h[1]; cc = c->h[2]; d = c->h[3]; e = c->h[4]; f = c->h[5]; g = c->h[6]; h = c->h[7];
	for (i = 0; i < 64; i++) {
		t1 = h + (ROR(e, 6) ^ ROR(e, 11) ^ ROR(e, 25)) + ((e & f) ^ (~e & g)) + K256[i] + w[i];
		t2 = (ROR(a, 2) ^ ROR(a, 13) ^ ROR(a, 22)) + ((a & b) ^ (a & cc) ^ (b & cc));
		h = g; g = f; f = e; e = d + t1; d = cc; cc = b; b = a; a = t1 + t2;
	}
	c->h[0] += a; c->h[1] += b; c->h[2] += cc; c->h[3] += d; c->h[4] += e; c->h[5] += f; c->h[6] += g; c->h[7] += h;
}

static void sha256_init(sha256_ctx *c)
{
	static const uint32_t iv[8] = { 0x6a09e667, 0xbb67ae85, 0x3c6ef372, 0xa54ff53a, 0x510e527f, 0x9b05688c, 0x1f83d9ab, 0x5be0cd19 };
	memcpy(c->h, iv, sizeof(iv));
	c->len = 0;
	c->used = 0;
}

static void sha256_update(sha256_ctx *c, const uint8_t *p, size_t n)
{
	c->len += n;
	while (n > 0) {
		size_t k = 64 - c->used < n ? 64 - c->used : n;
		memcpy(c->buf + c->used, p, k);
		c->used += k; p += k; n -= k;
		if (c->used == 64) {
			sha256_block(c, c->buf);
			c->used = 0;
		}
	}
}

static void sha256_final(sha256_ctx *c, uint8_t out[32])
{
	uint64_t bits = c->len * 8;
	uint8_t pad = 0x80, zero = 0, lenbuf[8];
	int i;
	sha256_update(c, &pad, 1);
	while (c->used != 56)
		sha256_update(c, &zero, 1);
	for (i = 0; i < 8; i++)
		lenbuf[i] = (uint8_t)(bits >> (56 - 8 * i));
	sha256_update(c, lenbuf, 8);
	for (i = 0; i < 8; i++) {
		out[4 * i] = (uint8_t)(c->h[i] >> 24); out[4 * i + 1] = (uint8_t)(c->h[i] >> 16);
		out[4 * i + 2] = (uint8_t)(c->h[i] >> 8); out[4 * i + 3] = (uint8_t)c->h[i];
	}
}

static void sha256(const uint8_t *p, size_t n, uint8_t out[32])
{
	sha256_ctx c;
	sha256_init(&c);
	sha256_update(&c, p, n);
	sha256_final(&c, out);
}

/* HMAC-SHA-256 of (m1 || m2) */
static void hmac_sha256(const uint8_t *key, size_t keylen, const uint8_t *m1, size_t n1, const uint8_t *m2, size_t n2, uint8_t out[32])
{
	uint8_t k[64], pad[64], inner[32];
	sha256_ctx c;
	int i;
	memset(k, 0, sizeof(k));
	if (keylen > 64)
		sha256(key, keylen, k);
	else
		memcpy(k, key, keylen);
	for (i = 0; i < 64; i++) pad[i] = k[i] ^ 0x36;
	sha256_init(&c); sha256_update(&c, pad, 64); sha256_update(&c, m1, n1); sha256_update(&c, m2, n2); sha256_final(&c, inner);
	for (i = 0; i < 64; i++) pad[i] = k[i] ^ 0x5c;
	sha256_init(&c); sha256_update(&c, pad, 64); sha256_update(&c, inner, 32); sha256_final(&c, out);
}

/* ChaCha20 (RFC 7539) */

#define ROTL(x, n) (((x) << (n)) | ((x) >> (32 - (n))))
#define QR(a, b, c, d) a += b; d ^= a; d = ROTL(d, 16); c += d; b ^= c; b = ROTL(b, 12); \
	a += b; d ^= a; d = ROTL(d, 8); c += d; b ^= c; b = ROTL(b, 7);

static uint32_t le32(const uint8_t *p)
{
	return (uint32_t)p[0] | ((uint32_t)p[1] << 8) | ((uint32_t)p[2] << 16) | ((uint32_t)p[3] << 24);
}

static void chacha20(const uint8_t key[32], const uint8_t nonce[12], uint32_t counter, const uint8_t *in, uint8_t *out, size_t n)
{
	uint32_t s[16], x[16];
	uint8_t block[64];
	size_t off = 0, k;
	int i;
	s[0] = 0x61707865; s[1] = 0x3320646e; s[2] = 0x79622d32; s[3] = 0x6b206574;
	for (i = 0; i < 8; i++) s[4 + i] = le32(key + 4 * i);
	s[13] = le32(nonce); s[14] = le32(nonce + 4); s[15] = le32(nonce + 8);
	while (off < n) {
		s[12] = counter++;
		memcpy(x, s, sizeof(x));
		for (i = 0; i < 10; i++) {
			QR(x[0], x[4], x[8], x[12]) QR(x[1], x[5], x[9], x[13]) QR(x[2], x[6], x[10], x[14]) QR(x[3], x[7], x[11], x[15])
			QR(x[0], x[5], x[10], x[15]) QR(x[1], x[6], x[11], x[12]) QR(x[2], x[7], x[8], x[13]) QR(x[3], x[4], x[9], x[14])
		}
		for (i = 0; i < 16; i++) {
			uint32_t v = x[i] + s[i];
			block[4 * i] = (uint8_t)v; block[4 * i + 1] = (uint8_t)(v >> 8); block[4 * i + 2] = (uint8_t)(v >> 16); block[4 * i + 3] = (uint8_t)(v >> 24);
		}
		k = n - off < 64 ? n - off : 64;
		for (i = 0; i < (int)k; i++)
			out[off + i] = in[off + i] ^ block[i];
		off += k;
	}
}

/* JNI */

static int random_bytes(uint8_t *p, size_t n)
{
	FILE *f = fopen("/dev/urandom", "rb");
	size_t r;
	if (f == NULL)
		return 0;
	r = fread(p, 1, n, f);
	fclose(f);
	return r == n;
}

/* texte Java -> octets UTF-8 (String.getBytes("UTF-8")) */
static jbyteArray utf8_bytes(JNIEnv *env, jstring s)
{
	jclass cls = (*env)->GetObjectClass(env, s);
	jmethodID getBytes = (*env)->GetMethodID(env, cls, "getBytes", "(Ljava/lang/String;)[B");
	return (jbyteArray)(*env)->CallObjectMethod(env, s, getBytes, (*env)->NewStringUTF(env, "UTF-8"));
}

static uint8_t *copy_bytes(JNIEnv *env, jbyteArray a, jsize *n)
{
	uint8_t *p;
	*n = a != NULL ? (*env)->GetArrayLength(env, a) : 0;
	p = malloc(*n + 1);
	if (p != NULL && *n > 0)
		(*env)->GetByteArrayRegion(env, a, 0, *n, (jbyte *)p);
	return p;
}

static jbyteArray new_bytes(JNIEnv *env, const uint8_t *p, jsize n)
{
	jbyteArray a = (*env)->NewByteArray(env, n);
	(*env)->SetByteArrayRegion(env, a, 0, n, (const jbyte *)p);
	return a;
}

static void server_key_hash(JNIEnv *env, jstring serverKey, uint8_t out[32])
{
	jsize n;
	uint8_t *p = copy_bytes(env, utf8_bytes(env, serverKey), &n);
	sha256(p, n, out);
	free(p);
}

JNIEXPORT jobjectArray JNICALL Java_com_ralvavan_dp_connection_ConnectionHelper_dataDictionaryWithString(JNIEnv *env, jclass clazz,
	jstring serverKey, jstring applicationKey, jstring text)
{
	uint8_t key[KEY_SIZE], wrap[32], envKey[ENVKEY_SIZE], seal[SEAL_SIZE];
	uint8_t *plain, *crypt, *appKey;
	jsize n, appKeyLen;
	jobjectArray result;

	if (serverKey == NULL || applicationKey == NULL || text == NULL)
		return NULL;
	if (!random_bytes(key, KEY_SIZE) || !random_bytes(envKey, NONCE_SIZE))
		return NULL;

	plain = copy_bytes(env, utf8_bytes(env, text), &n);
	crypt = malloc(n + 1);
	chacha20(key, envKey, 1, plain, crypt, n);

	server_key_hash(env, serverKey, wrap);
	chacha20(wrap, envKey, 0, key, envKey + NONCE_SIZE, KEY_SIZE);

	appKey = copy_bytes(env, utf8_bytes(env, applicationKey), &appKeyLen);
	hmac_sha256(appKey, appKeyLen, envKey, ENVKEY_SIZE, crypt, n, seal);

	result = (*env)->NewObjectArray(env, 3, (*env)->FindClass(env, "[B"), NULL);
	(*env)->SetObjectArrayElement(env, result, 0, new_bytes(env, crypt, n));
	(*env)->SetObjectArrayElement(env, result, 1, new_bytes(env, seal, SEAL_SIZE));
	(*env)->SetObjectArrayElement(env, result, 2, new_bytes(env, envKey, ENVKEY_SIZE));

	memset(key, 0, sizeof(key));
	free(plain);
	free(crypt);
	free(appKey);
	return result;
}

JNIEXPORT jstring JNICALL Java_com_ralvavan_dp_connection_ConnectionHelper_stringWithDataDictionary(JNIEnv *env, jclass clazz,
	jstring serverKey, jstring applicationKey, jbyteArray cryptArray, jbyteArray cryptedArray, jbyteArray envKeyArray)
{
	uint8_t key[KEY_SIZE], wrap[32], expected[SEAL_SIZE], diff = 0;
	uint8_t *crypt, *seal, *envKey, *appKey, *plain;
	jsize n, sealLen, envKeyLen, appKeyLen;
	jstring result = NULL;
	int i;

	if (serverKey == NULL || applicationKey == NULL || cryptArray == NULL || cryptedArray == NULL || envKeyArray == NULL)
		return NULL;

	crypt = copy_bytes(env, cryptArray, &n);
	seal = copy_bytes(env, cryptedArray, &sealLen);
	envKey = copy_bytes(env, envKeyArray, &envKeyLen);
	appKey = copy_bytes(env, utf8_bytes(env, applicationKey), &appKeyLen);

	if (sealLen == SEAL_SIZE && envKeyLen == ENVKEY_SIZE) {
		hmac_sha256(appKey, appKeyLen, envKey, ENVKEY_SIZE, crypt, n, expected);
		for (i = 0; i < SEAL_SIZE; i++)
			diff |= expected[i] ^ seal[i];

		if (diff == 0) {
			server_key_hash(env, serverKey, wrap);
			chacha20(wrap, envKey, 0, envKey + NONCE_SIZE, key, KEY_SIZE);
			plain = malloc(n + 1);
			chacha20(key, envKey, 1, crypt, plain, n);

			{
				jclass stringClass = (*env)->FindClass(env, "java/lang/String");
				jmethodID init = (*env)->GetMethodID(env, stringClass, "<init>", "([BLjava/lang/String;)V");
				result = (jstring)(*env)->NewObject(env, stringClass, init, new_bytes(env, plain, n), (*env)->NewStringUTF(env, "UTF-8"));
			}
			memset(key, 0, sizeof(key));
			free(plain);
		}
	}

	free(crypt);
	free(seal);
	free(envKey);
	free(appKey);
	return result;
}
