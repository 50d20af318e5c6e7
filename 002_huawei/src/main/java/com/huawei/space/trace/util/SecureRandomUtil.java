/*
 * Supplies one process-wide SecureRandom built as a BouncyCastle SP 800-90 CTR DRBG over AES-256,
 * seeded from the platform's strong SecureRandom. The JVM initializes the holder class only on the
 * first getInstance call, so the build happens lazily and runs once even when first calls are
 * concurrent.
 */
package com.huawei.space.trace.util;

import com.huawei.devecospace.commoncbb.constants.ErrorCode;
import com.huawei.space.trace.exception.MyException;

import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;

import org.bouncycastle.crypto.BlockCipher;
import org.bouncycastle.crypto.engines.AESEngine;
import org.bouncycastle.crypto.prng.SP800SecureRandomBuilder;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * SecureRandom
 *
 */
public class SecureRandomUtil {
    private static final Logger log = LoggerFactory.getLogger(SecureRandomUtil.class);

    private SecureRandomUtil() {

    }

    // 延迟初始化的DRBG实例持有类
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

        private static SecureRandom drbg() throws NoSuchAlgorithmException {
            SecureRandom blockingRandom = SecureRandom.getInstanceStrong();
            boolean predictionResistant = true;
            BlockCipher cipher = new AESEngine();
            int cipherLen = 256;
            int entropyBitsRequired = 384;
            // 256 bits divided by 8 gives a 32-byte nonce, drawn from the strong source.
            byte[] nonce = new byte[cipherLen / Byte.SIZE];
            blockingRandom.nextBytes(nonce);
            boolean forceReseed = false;
            SecureRandom fastRandom = new SP800SecureRandomBuilder(blockingRandom, predictionResistant) // 使用熵
                    .setEntropyBitsRequired(entropyBitsRequired) // 设置用于播种的熵大小
                    .buildCTR(cipher, cipherLen, nonce, forceReseed);
            // One throwaway draw exercises the generator during initialization, before any caller
            // receives it.
            fastRandom.nextInt();
            return fastRandom;
        }
    }

    /**
     * 获取目前的secureRandom值
     *
     * @return SecureRandom Instance
     */
    public static SecureRandom getInstance() {
        return DrbgHolder.DRBG;
    }
}
