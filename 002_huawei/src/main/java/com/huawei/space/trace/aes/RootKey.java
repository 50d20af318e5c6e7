/*
 * Derives a root key with PBKDF2 from four XORed hex key components and a hex salt, uses it to
 * decrypt the configured work key, and caches the result. The trust-store password is decrypted
 * with that work key. refreshKey makes a random transport key and wraps it with an RSA public key,
 * and the remaining methods build and compress the upload body.
 */
package com.huawei.space.trace.aes;

import com.alibaba.fastjson.JSONObject;
import com.huawei.space.trace.conf.CommonProperties;
import com.huawei.space.trace.conf.Constants;
import com.huawei.space.trace.security.StringUtils;
import com.huawei.space.trace.util.CommonUtils;
import com.huawei.space.trace.util.SecureRandomUtil;
import com.huawei.space.trace.util.TraceFileUtils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.spec.X509EncodedKeySpec;
import java.util.Base64;
import java.util.zip.GZIPOutputStream;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.PBEKeySpec;

import org.apache.commons.codec.DecoderException;
import org.apache.commons.codec.binary.Hex;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 密钥管理：由四段密钥组件和盐值派生根密钥，解密本地工作密钥；生成上传用的传输密钥
 */
public class RootKey {
    private static final Logger LOG = LoggerFactory.getLogger(RootKey.class);

    private static final int ITERATION_COUNT = 10000;

    /**
     * Given in bits, as PBEKeySpec expects: a 16-byte root key, or 32 hex characters, which
     * AesCipher uses as an AES-128 key.
     */
    private static final int ROOT_KEY_LENGTH = 128;

    private static final int TRANS_KEY_BYTES = 16;

    private static final ICipher AES_CIPHER = CipherFactory.getInstance().getCrypto(CipherFactory.CryptType.AES);

    /**
     * 解密后的工作密钥，只派生一次
     */
    private static String cacheLocalKey;

    /**
     * 获取本地工作密钥：由密钥组件派生根密钥，解密配置中的工作密钥
     *
     * @return 十六进制工作密钥，失败返回空字符串
     */
    public static synchronized String getCacheLocalKey() {
        // Synchronized so the check and the store happen as one step across threads; the key is
        // derived again whenever the cached value is judged empty.
        if (StringUtils.isEmpty(cacheLocalKey)) {
            String rootKey = deriveRootKey();
            cacheLocalKey = AES_CIPHER.decrypt(rootKey, CommonProperties.getProperty(Constants.SSL_EN_WORKKEY));
        }
        return cacheLocalKey;
    }

    /**
     * 解密信任证书库的密码
     *
     * @return 密码，失败返回空字符串
     */
    public static String decryptCertificateLocalKey() {
        // This is not cached: the password is decrypted again on each call, and an empty work key
        // makes it empty too.
        return AES_CIPHER.decrypt(getCacheLocalKey(), CommonProperties.getProperty(Constants.SSL_EN_PASSWORD));
    }

    private static String deriveRootKey() {
        String[] paths = {Constants.SSL_ONE_PATH, Constants.SSL_TWO_PATH, Constants.SSL_THREE_PATH,
            Constants.SSL_FOUR_PATH};
        try {
            byte[] material = null;
            for (String path : paths) {
                String content = TraceFileUtils.getContent(CommonProperties.getProperty(path),
                    Constants.SSL_PATH_MAX_LENGTH);
                // Trimming drops surrounding whitespace, such as a trailing newline, that
                // decodeHex would reject.
                byte[] component = Hex.decodeHex(content.trim());
                // The first component is kept and the rest are XORed into it, e.g. 0x0F and 0xF0
                // give 0xFF.
                if (material == null) {
                    material = component;
                } else {
                    // Runs over the first component's length; later components need at least that
                    // many bytes, extra bytes are ignored, and a shorter component ends in the
                    // catch.
                    for (int i = 0; i < material.length; i++) {
                        material[i] ^= component[i];
                    }
                }
            }
            byte[] salt = Hex.decodeHex(CommonProperties.getProperty(Constants.SSL_SALT));
            // The PBKDF2 password is the hex text of the material, not its raw bytes, so
            // reproducing the key needs the same text, salt and iteration count.
            PBEKeySpec keySpec = new PBEKeySpec(Hex.encodeHex(material), salt, ITERATION_COUNT, ROOT_KEY_LENGTH);
            byte[] rootKey = SecretKeyFactory.getInstance("PBKDF2WithHmacSHA256").generateSecret(keySpec).getEncoded();
            keySpec.clearPassword();
            return Hex.encodeHexString(rootKey);
        } catch (GeneralSecurityException | DecoderException | RuntimeException e) {
            // Any failure gives an empty root key, which makes the work key decryption in
            // getCacheLocalKey fail too.
            LOG.error("derive root key failed");
            return "";
        }
    }

    /**
     * 生成新的传输密钥
     *
     * @return [0] 十六进制AES密钥，[1] 用RSA公钥加密后的该密钥（Base64）
     */
    public String[] refreshKey() {
        byte[] key = new byte[TRANS_KEY_BYTES];
        SecureRandomUtil.getInstance().nextBytes(key);
        // The second entry stays empty if wrapping fails, while the first still holds a fresh key.
        String[] keys = {Hex.encodeHexString(key), ""};
        try {
            byte[] publicKeyBytes = Base64.getDecoder().decode(CommonUtils.getAppSecret());
            PublicKey publicKey = KeyFactory.getInstance("RSA").generatePublic(new X509EncodedKeySpec(publicKeyBytes));
            Cipher cipher = Cipher.getInstance(CommonProperties.getProperty(Constants.RSA_ALGO));
            cipher.init(Cipher.ENCRYPT_MODE, publicKey);
            // RSA encrypts the UTF-8 bytes of the 32-character hex text, not the 16 raw key bytes.
            keys[1] = Base64.getEncoder().encodeToString(cipher.doFinal(keys[0].getBytes(StandardCharsets.UTF_8)));
        } catch (GeneralSecurityException | RuntimeException e) {
            LOG.error("encrypt transport key failed");
        }
        return keys;
    }

    /**
     * 组装上传数据：头部含应用标识和传输密钥，事件为加密后的数据
     *
     * @param cipherInfo 加密后的事件
     * @param transKey   加密后的传输密钥
     * @return json文本
     */
    public String getHeaderAndEvent(String cipherInfo, String transKey) {
        JSONObject header = new JSONObject();
        header.put("appId", CommonUtils.getAppId());
        header.put("transKey", transKey);
        JSONObject headerAndEvent = new JSONObject();
        headerAndEvent.put("header", header);
        headerAndEvent.put("event", cipherInfo);
        return headerAndEvent.toJSONString();
    }

    /**
     * gzip压缩
     *
     * @param data 原始数据
     * @return 压缩后的数据
     * @throws IOException 压缩失败
     */
    public static byte[] gzip(byte[] data) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (GZIPOutputStream gzip = new GZIPOutputStream(out)) {
            gzip.write(data);
        }
        // Read only after the try block, because closing the GZIPOutputStream writes the trailer;
        // output taken earlier would be incomplete.
        return out.toByteArray();
    }
}
