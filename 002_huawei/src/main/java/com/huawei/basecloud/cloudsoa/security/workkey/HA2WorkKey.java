/*
 * HA work key variant whose plain keys are hex strings decoded to raw bytes, where the parent uses
 * the UTF-8 bytes of the text; storage, rotation and MAC handling come from HAWorkKey.
 */
package com.huawei.basecloud.cloudsoa.security.workkey;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.huawei.basecloud.cloudsoa.security.exception.KeyProviderException;
import com.huawei.basecloud.cloudsoa.security.storage.BaseHmacKeyEntry;
import com.huawei.basecloud.cloudsoa.security.storage.KeyEntry;
import com.huawei.basecloud.cloudsoa.security.util.HexUtil;

import java.util.Map;
import java.util.Optional;

import javax.crypto.SecretKey;
import javax.crypto.spec.SecretKeySpec;

import org.apache.commons.codec.DecoderException;
import org.apache.commons.lang3.StringUtils;

public class HA2WorkKey extends HAWorkKey {
    private static final String TYPE = "HA2";

    @Override
    @JsonIgnore
    public String getType() {
        return TYPE;
    }

    @Override
    @JsonIgnore
    public byte[] getPlainKeyBytes(String usage) throws DecoderException {
        // An unknown usage gives an empty array; a plain key that is not valid hex throws
        // DecoderException, while "00ff" decodes to the two bytes 0x00 and 0xFF.
        WorkKeyEntry key = getKeys().get(usage);
        if (key == null) {
            return new byte[0];
        }

        return HexUtil.hexStr2Byte(key.getPlainKey());
    }

    @Override
    public KeyEntry toKeyEntry() throws KeyProviderException {
        try {
            Map<String, WorkKeyEntry> workKeyEntries = getKeys();
            // Primary must exist with a non-blank plain key or the call fails; standby is
            // optional, and a missing or blank one becomes null.
            String primaryPlainKey = Optional.ofNullable(workKeyEntries.get(PRIMARY))
                    .map(WorkKeyEntry::getPlainKey)
                    .filter(StringUtils::isNotBlank)
                    .orElseThrow(() -> new KeyProviderException("primary key is missed in Hmac work key"));
            SecretKey primaryKey = new SecretKeySpec(HexUtil.hexStr2Byte(primaryPlainKey), "AES");

            String standbyPlainKey = Optional.ofNullable(workKeyEntries.get(STANDBY))
                    .map(WorkKeyEntry::getPlainKey)
                    .orElse(null);
            SecretKey standbyKey = StringUtils.isBlank(standbyPlainKey) ? null : new SecretKeySpec(HexUtil.hexStr2Byte(standbyPlainKey), "AES");

            return new BaseHmacKeyEntry(primaryKey, standbyKey);
        } catch (DecoderException e) {
            // Hex errors from either key surface as this one KeyProviderException.
            throw new KeyProviderException("invalid hex HA2WorkKey format");
        }
    }
}
