package com.huawei.basecloud.cloudsoa.security.workkey;

import com.huawei.basecloud.cloudsoa.security.util.HexUtil;

import java.io.IOException;

import org.apache.commons.codec.DecoderException;

/**
 * Base of the root key storages. The third component C3 is fixed and held in this class, so a
 * root key can only be derived by code and key files together.
 */
public abstract class AbstractRootKeyStorage implements RootKeyStorage {
    /**
     * 64 bytes, as long as the shortest component file allows.
     */
    private static final String C3 = "CF1470C2D9F7C8F8375530C4249F74AB3BFD4B72C0FDA4764B6492ED8E55309C"
            + "C1C69B895BAC80C6445FEB0B982F36854EB1084475F8124CD572856569B40C70";

    @Override
    public byte[] getC3() throws IOException {
        try {
            return HexUtil.hexStr2Byte(C3);
        } catch (DecoderException e) {
            throw new IOException("invalid root key component c3", e);
        }
    }
}
