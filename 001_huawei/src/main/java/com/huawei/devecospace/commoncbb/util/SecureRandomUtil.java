/*
 * Supplies one process-wide SecureRandom, built as a BouncyCastle SP 800-90A CTR DRBG over AES-256
 * and seeded from the JDK's strong SecureRandom. The holder class delays construction until the
 * first getInstance call. JVM class initialization then guarantees the setup runs once and is
 * thread-safe.
 */
package com.huawei.devecospace.commoncbb.util;

import com.huawei.devecospace.commoncbb.constants.ErrorCode;
import com.huawei.space.trace.exception.MyException;

import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;

import org.bouncycastle.crypto.BlockCipher;
import org.bouncycastle.crypto.engines.AESEngine;
import org.bouncycastle.crypto.prng.SP800SecureRandomBuilder;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SecureRandomUtil {
    private static final Logger log = LoggerFactory.getLogger(SecureRandomUtil.class);

    private SecureRandomUtil() {
    }

    /**
     * Every call returns the same instance. If setup fails, the first call throws
     * ExceptionInInitializerError wrapping MyException, and later calls get NoClassDefFoundError.
     */
    public static SecureRandom getInstance() {
        return DrbgHolder.DRBG;
    }

    private static class DrbgHolder {
        private static final SecureRandom DRBG;

        static {
            SecureRandom secureRandom;
            try {
                secureRandom = drbg();
            } catch (NoSuchAlgorithmException e) {
                log.error("drbg init error", e);
                throw new MyException(ErrorCode.DRBG_INIT_FAIL, ErrorCode.DRBG_INIT_FAIL.getMessage());
            }
            DRBG = secureRandom;
        }

        // AES-256 CTR DRBG seeded from the platform's strong SecureRandom
        private static SecureRandom drbg() throws NoSuchAlgorithmException {
            // getInstanceStrong may block while it gathers entropy. It supplies both the nonce and
            // the DRBG's entropy.
            final SecureRandom blockingRandom = SecureRandom.getInstanceStrong();
            // Prediction resistance makes the DRBG reseed from the entropy source on each request.
            final boolean predictionResistant = true;
            final BlockCipher cipher = new AESEngine();
            final int cipherLen = 256;
            // 384 bits is the seed length for AES-256 CTR, 256 key bits plus 128 block bits.
            final int entropyBitsRequired = 384;

            // 256 / 8 gives a 32-byte nonce.
            byte[] nonce = new byte[cipherLen / 8];
            blockingRandom.nextBytes(nonce);
            final boolean forceReseed = false;
            final SecureRandom fastRandom = new SP800SecureRandomBuilder(
                    blockingRandom, predictionResistant)
                    .setEntropyBitsRequired(entropyBitsRequired)
                    .buildCTR(cipher, cipherLen, nonce, forceReseed);
            // The drawn value is discarded. One draw exercises the generator before it is handed
            // out.
            fastRandom.nextInt();
            return fastRandom;
        }
    }
}
