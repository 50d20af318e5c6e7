/*
 * Round-trip tests for symmetric encryption by work-key label, with raw keys, and with asymmetric
 * key pairs. Label-based tests first call SecurityFixture.load on a JUnit temp folder, which
 * writes a v1 root key and work.json and registers them as the local provider, so each test runs
 * against fresh random keys. roundTrip checks that a cryptor decrypts its own output both through
 * hex and through Base64, and TEXT holds a non-ASCII character to exercise UTF-8 handling.
 */
package com.huawei.basecloud.cloudsoa.security.cipher;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;

import com.huawei.basecloud.cloudsoa.security.SecurityFixture;
import com.huawei.basecloud.cloudsoa.security.aes.AES;
import com.huawei.basecloud.cloudsoa.security.aes.AESFactory;
import com.huawei.basecloud.cloudsoa.security.codec.Decoder;
import com.huawei.basecloud.cloudsoa.security.exception.CipherException;
import com.huawei.basecloud.cloudsoa.security.storage.KeyStorage;
import com.huawei.basecloud.cloudsoa.security.util.AESUtil;
import com.huawei.basecloud.cloudsoa.security.util.KeyPairUtil;
import com.huawei.basecloud.cloudsoa.security.workkey.KeyGenerator;
import com.huawei.basecloud.cloudsoa.security.workkey.WorkKeyMgr;
import com.huawei.basecloud.cloudsoa.security.workkey.WorkKeyProvider;

import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.security.KeyPair;
import java.security.spec.ECGenParameterSpec;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * S3 to S5: encryption by label, with raw keys and with key pairs.
 */
class CryptorTest {
    private static final String TEXT = "plain text \u00e9";

    @TempDir
    Path dir;

    /**
     * Each codec uses its own encrypt call, so the check holds even when two encryptions of the
     * same text produce different cipher texts.
     */
    private static void roundTrip(Cryptor cryptor) throws CipherException {
        assertEquals(TEXT, cryptor.decrypt().fromHex(cryptor.encrypt().from(TEXT).toHex()).toRawString());
        assertEquals(TEXT, cryptor.decrypt().fromBase64(cryptor.encrypt().from(TEXT).toBase64()).toRawString());
    }

    /** S3: every algorithm and codec round-trips by label. */
    @Test
    void encryptByLabelWithEveryAlgAndCodec() throws Exception {
        SecurityFixture.load(dir);
        // Twelve algorithm and codec pairs, three AES modes times four legacy cipher-text layouts,
        // plus one byte-array round trip per mode with no legacy codec set.
        for (CryptoAlg alg : new CryptoAlg[] {CryptoAlg.AES_CBC, CryptoAlg.AES_GCM, CryptoAlg.AES_GCM2}) {
            for (CipherTextCodec codec : new CipherTextCodec[] {CipherTextCodec.RAW, CipherTextCodec.WITH_HEAD,
                CipherTextCodec.WITH_SEP, CipherTextCodec.AEGIS}) {
                roundTrip(new AESCryptor.Builder().withAlg(alg).withKey("aes").withLegacyCipherTextCodec(codec).build());
            }
            AESCryptor bytes = new AESCryptor.Builder().withAlg(alg).withKey("aes").build();
            assertArrayEquals(new byte[] {1, 2}, bytes.decrypt().from(bytes.encrypt().from(new byte[] {1, 2}).to()).to());
        }
    }

    /** S3: a multi key encrypts under its newest version and still decrypts the older one. */
    @Test
    void multiKeyDecryptsOlderVersionAfterUpdate() throws Exception {
        WorkKeyMgr mgr = SecurityFixture.load(dir);
        // Encrypted while multi is still at version 1, the only version SecurityFixture creates.
        String old = new AESCryptor.Builder().withKey("multi").build().encrypt().from(TEXT).toBase64();

        // Updating, saving and re-registering the provider make the next cryptor encrypt with
        // version 2, while the decrypt of old below shows that version 1 is still usable.
        mgr.updateKey("multi", KeyGenerator.generate());
        SecurityFixture.save(mgr, dir.resolve("work.json"));
        KeyStorage.getInstance().addProvider(new WorkKeyProvider(dir.resolve("rk").toString(),
            dir.resolve("work.json").toString()));

        AESCryptor cryptor = new AESCryptor.Builder().withKey("multi").build();
        String newer = cryptor.encrypt().from(TEXT).toBase64();
        // The key version is read back from the cipher header, so each cipher text records which
        // key version produced it.
        assertEquals(1, CipherHeader.decode(Decoder.BASE64.decode(old)).getKeyVersion());
        assertEquals(2, CipherHeader.decode(Decoder.BASE64.decode(newer)).getKeyVersion());
        assertEquals(TEXT, cryptor.decrypt().fromBase64(old).toRawString());
        assertEquals(TEXT, cryptor.decrypt().fromBase64(newer).toRawString());
    }

    /** S4: raw-key AES through the cryptor, AES, AESFactory and AESUtil. */
    @Test
    void rawKeyAes() throws Exception {
        // A random 16-byte key, that is AES-128, used directly without any label.
        byte[] key = AESUtil.genSecureRandomByte(16);
        roundTrip(new AESCryptor.Builder().withAlg(CryptoAlg.AES_GCM).withKey(key).build());

        // AESFactory takes the WorkKeyMgr that load returns and builds an AES for the "aes" label
        // from it.
        AES aes = new AESFactory(SecurityFixture.load(dir)).newAES("aes");
        assertEquals(TEXT, aes.decrypt(aes.encrypt(TEXT)));
        assertEquals(TEXT, aes.decryptBase64(aes.encryptBase64(TEXT)));
        assertArrayEquals(new byte[] {7}, aes.decrypt(aes.encrypt(new byte[] {7})));

        assertEquals(TEXT, AESUtil.decrypt(AESUtil.encrypt(TEXT, key), key));
    }

    /** S5: RSA and EC key pairs with every asymmetric algorithm. */
    @Test
    void asymmetricRoundTrips() throws Exception {
        KeyPair rsa = KeyPairUtil.newKeyPair(2048, "RSA");
        // A null algorithm tests the builder's fallback for an RSA key pair.
        for (CryptoAlg alg : new CryptoAlg[] {null, CryptoAlg.RSA, CryptoAlg.RSA_ECB_PKCS1, CryptoAlg.RSA_OAEP_SHA1}) {
            roundTrip(new AsymmetricCryptor.Builder().withAlg(alg).withKey(rsa.getPublic(), rsa.getPrivate()).build());
        }
        KeyPair ec = KeyPairUtil.newKeyPair("EC", new ECGenParameterSpec("secp256r1"));
        for (CryptoAlg alg : new CryptoAlg[] {null, CryptoAlg.ECIES_CBC}) {
            roundTrip(new AsymmetricCryptor.Builder().withAlg(alg).withKey(ec.getPublic(), ec.getPrivate()).build());
        }
        // A cryptor built from only the public key encrypts, and a separate one built from only
        // the private key decrypts, so the two halves work independently.
        AsymmetricCryptor encryptOnly = new AsymmetricCryptor.Builder().withKey(rsa.getPublic()).build();
        byte[] cipher = encryptOnly.encrypt().from(TEXT.getBytes(StandardCharsets.UTF_8)).to();
        assertEquals(TEXT, new AsymmetricCryptor.Builder().withKey(rsa.getPrivate()).build()
            .decrypt().from(cipher).toRawString());
    }
}
