/*
 * Decrypts a hex-encoded ciphertext into its plaintext string using the key-management library's
 * AES cryptor. Key-provider failures and cipher failures are both logged and rethrown as
 * CodeServerException with KEY_INIT_ERROR.
 */
package com.huawei.devecospace.commoncbb.util;

import com.huawei.basecloud.cloudsoa.security.cipher.AESCryptor;
import com.huawei.basecloud.cloudsoa.security.cipher.CipherTextCodec;
import com.huawei.basecloud.cloudsoa.security.cipher.CryptoAlg;
import com.huawei.basecloud.cloudsoa.security.exception.CipherException;
import com.huawei.basecloud.cloudsoa.security.exception.KeyProviderException;
import com.huawei.devecospace.commoncbb.constants.ErrorCode;
import com.huawei.devecospace.commoncbb.exception.CodeServerException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class DecryptUtil {
    private static final Logger log = LoggerFactory.getLogger(DecryptUtil.class);

    private DecryptUtil() {
    }

    /**
     * cryptoAlg must be the exact name of a CryptoAlg constant. Otherwise Enum.valueOf throws
     * IllegalArgumentException, which is not caught here. keyType is passed to the cryptor as its
     * key, and the legacy ciphertext codec is set to WITH_SEP.
     */
    public static String decryptPassword(String keyStorePassword, String keyType, String cryptoAlg) {
        try {
            AESCryptor cryptor = new AESCryptor.Builder()
                    .withAlg(CryptoAlg.valueOf(cryptoAlg))
                    .withKey(keyType)
                    .withLegacyCipherTextCodec(CipherTextCodec.WITH_SEP)
                    .build();
            // The ciphertext is hex-decoded, decrypted, and the result returned as a raw string.
            return cryptor.decrypt().fromHex(keyStorePassword)
                    .toRawString();
        } catch (KeyProviderException e) {
            log.error("ApiGatewayUtil decrypt trust key provider exception error.", e);
            throw new CodeServerException(ErrorCode.KEY_INIT_ERROR.getErrorCode(), "decrypt password error.");
        } catch (CipherException e) {
            log.error("ApiGatewayUtil decrypt trust key cipher exception error.", e);
            throw new CodeServerException(ErrorCode.KEY_INIT_ERROR.getErrorCode(), "decrypt password error.");
        }
    }
}
