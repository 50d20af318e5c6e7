/*
 * Loads root-key material from text files under a base path: two key components, a salt and a MAC
 * salt, each stored as hex, plus an optional properties file of derivation settings. newInstance
 * builds one candidate per directory layout and calls tryLoad on each in turn. tryLoad fills the
 * byte fields and the derive policy, and the first candidate that reads all four files is
 * returned. After that the getters only read this loaded state.
 */
package com.huawei.basecloud.cloudsoa.security.workkey;

import com.huawei.basecloud.cloudsoa.security.exception.WorkKeyException;
import com.huawei.basecloud.cloudsoa.security.util.ByteUtil;
import com.huawei.basecloud.cloudsoa.security.util.FileUtils;
import com.huawei.basecloud.cloudsoa.security.util.HexUtil;
import com.huawei.basecloud.cloudsoa.security.util.SystemCharsets;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.Arrays;
import java.util.Properties;

import org.apache.commons.codec.DecoderException;
import org.apache.commons.io.IOUtils;
import org.apache.commons.lang3.StringUtils;

public final class FileRootKeyStorage extends AbstractRootKeyStorage {
    /**
     * Both layouts place each file at version/directory/file, so they differ only in the first
     * path segment, "v1" or "v2".
     */
    private static final RootKeyFilePathFormat V1_FORMAT = new RootKeyFilePathFormatImpl("v1");
    private static final RootKeyFilePathFormat V2_FORMAT = new RootKeyFilePathFormatImpl("v2");

    /**
     * Minimum character count of a component file after trimming; read as hex, 128 characters
     * decode to 64 bytes.
     */
    private static final int COMPONENT_SIZE = 128;
    /**
     * Joined to each relative path by plain string concatenation, so any separator between the two
     * must already be part of this value.
     */
    private String parentPath;
    private RootKeyFilePathFormat filePathFormat;
    private int macKeyLength;
    private byte[] c1;
    private byte[] c2;
    private byte[] salt;
    private byte[] macSalt;

    /**
     * Built by tryLoad, which fills the MAC key size entry from macKeyLength when the policy file
     * lacks it.
     */
    private RootKeyDerivePolicy derivePolicy;

    /**
     * Tries the v1 layout first, then v2, then the deprecated layout. The path is rejected only
     * when no layout loads completely. Only v2 uses a 32-byte MAC key by default.
     */
    public static FileRootKeyStorage newInstance(String path) throws WorkKeyException {
        // v1
        FileRootKeyStorage rootKeyStorage = new FileRootKeyStorage(path, V1_FORMAT, 16);
        if (rootKeyStorage.tryLoad()) {
            return rootKeyStorage;
        }

        // v2
        rootKeyStorage = new FileRootKeyStorage(path, V2_FORMAT, 32);
        if (rootKeyStorage.tryLoad()) {
            return rootKeyStorage;
        }

        // deprecated
        rootKeyStorage = new FileRootKeyStorage(path, RootKeyFilePathFormat.DEPRECATED_FORMAT, 16);
        if (rootKeyStorage.tryLoad()) {
            return rootKeyStorage;
        }
        throw new WorkKeyException("invalid root key path");
    }

    /**
     * Returns false on the first IOException and leaves fields set by earlier reads in place;
     * newInstance then drops this instance and builds a new one for the next layout.
     */
    private boolean tryLoad() {
        try {
            c1 = readKeyBytes(parentPath + filePathFormat.getC1());
            c2 = readKeyBytes(parentPath + filePathFormat.getC2());
            salt = readKeyBytes(parentPath + filePathFormat.getSalt());
            macSalt = readKeyBytes(parentPath + filePathFormat.getMacSalt());

            // A missing or unreadable policy file does not fail the load. It yields an empty
            // policy, so every setting falls back to its default; the MAC key length falls back
            // to the one of this layout.
            Properties properties = readRootKeyProperties(parentPath + filePathFormat.getPolicyFile());
            properties.putIfAbsent(RootKeyBaseDerivePolicy.MAC_KEY_SIZE_ITEM, String.valueOf(macKeyLength));
            derivePolicy = new RootKeyBaseDerivePolicy(properties);
        } catch (IOException e) {
            return false;
        }
        return true;
    }

    private FileRootKeyStorage(String parentPath, RootKeyFilePathFormat filePathFormat,
            int macKeyLength) {
        this.parentPath = parentPath;
        this.filePathFormat = filePathFormat;
        this.macKeyLength = macKeyLength;
    }

    /**
     * Any IOException while locating, opening or parsing the file gives an empty Properties, so
     * this method reports no failure to its caller.
     */
    private Properties readRootKeyProperties(String keyPath) {
        try {
            URL path = FileUtils.getUrl(keyPath);
            try (InputStream inputStream = path.openStream()) {
                Properties properties = new Properties();
                properties.load(inputStream);
                return properties;
            }
        } catch (IOException e) {
            return new Properties();
        }
    }

    /**
     * Reads the whole file as UTF-8, rejects empty content, trims whitespace, requires at least
     * COMPONENT_SIZE characters and hex-decodes the result; every failure, bad hex included,
     * surfaces as IOException so tryLoad treats it as a failed layout.
     */
    private byte[] readKeyBytes(String keyPath) throws IOException {
        URL path = FileUtils.getUrl(keyPath);
        try {
            try (InputStream in = path.openStream()) {
                String key = IOUtils.toString(in, SystemCharsets.UTF_8);
                if (StringUtils.isEmpty(key)) {
                    throw new IOException("Root key is null");
                }
                key = key.trim();
                // The length is counted after trimming, so a trailing newline does not help a
                // short value pass.
                if (key.length() < COMPONENT_SIZE) {
                    throw new IOException("Root key is small than 128");
                }
                return HexUtil.hexStr2Byte(key);
            }
        } catch (DecoderException e) {
            throw new IOException("invalid hex format in root key file");
        }
    }

    @Override
    public byte[] getC1() throws IOException {
        return ByteUtil.clone(c1);
    }

    @Override
    public byte[] getC2() throws IOException {
        return ByteUtil.clone(c2);
    }

    @Override
    public byte[] getSalt() throws IOException {
        return ByteUtil.clone(salt);
    }

    @Override
    public byte[] getMacSalt() throws IOException {
        return ByteUtil.clone(macSalt);
    }

    @Override
    public int getMacKeyByteLength() {
        // Gives the layout default, 16 or 32, unless the policy file sets mac.key.byteSize; a
        // non-numeric value there makes this call throw NumberFormatException.
        return derivePolicy.getMacKeyByteSize();
    }

    @Override
    public RootKeyDerivePolicy getDerivePolicy() {
        return derivePolicy;
    }

    /**
     * getPolicyFile is not overridden here, so the versioned layouts take it from the
     * RootKeyFilePathFormat interface.
     */
    private static class RootKeyFilePathFormatImpl implements RootKeyFilePathFormat {
        private String version;

        public RootKeyFilePathFormatImpl(String version) {
            this.version = version;
        }

        @Override
        public String getC1() {
            return FileUtils.joinPath(Arrays.asList(version, "apple", "a.txt"));
        }

        @Override
        public String getC2() {
            return FileUtils.joinPath(Arrays.asList(version, "boy", "b.txt"));
        }

        @Override
        public String getSalt() {
            return FileUtils.joinPath(Arrays.asList(version, "cat", "c.txt"));
        }

        @Override
        public String getMacSalt() {
            return FileUtils.joinPath(Arrays.asList(version, "dog", "d.txt"));
        }
    }
}
