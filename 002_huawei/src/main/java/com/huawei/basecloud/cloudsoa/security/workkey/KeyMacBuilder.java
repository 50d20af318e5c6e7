/*
 * Builds the MAC of a work key as the root key's hex digest of type, key ID, usage and cipher key
 * joined with no separator; "HA", "7", "primary" and "ab" give the digest input "HA7primaryab".
 */
package com.huawei.basecloud.cloudsoa.security.workkey;

import com.huawei.basecloud.cloudsoa.security.exception.WorkKeyException;

public class KeyMacBuilder {
    private String type;
    private String keyID;
    /**
     * Optional: an unset usage adds nothing to the digest input.
     */
    private String usage = "";
    private String key;

    public KeyMacBuilder withType(String type) {
        this.type = type;
        return this;
    }

    public KeyMacBuilder withKeyID(String keyID) {
        this.keyID = keyID;
        return this;
    }

    public KeyMacBuilder withUsage(String usage) {
        this.usage = usage;
        return this;
    }

    public KeyMacBuilder withKey(String key) {
        this.key = key;
        return this;
    }

    public String build(RootKey rootKey) throws WorkKeyException {
        // A null type, key ID or key fails with WorkKeyException before any digest is taken.
        assertNotNull(type, "Type cannot be null");
        assertNotNull(keyID, "Key ID cannot be null");
        assertNotNull(key, "Key cannot be null");
        return rootKey.digest2HexStr(type + keyID + usage + key);
    }

    private void assertNotNull(String value, String message) throws WorkKeyException {
        if (value == null) {
            throw new WorkKeyException("Fail to cal the mac of key: " + message);
        }
    }
}
