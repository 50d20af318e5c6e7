package com.huawei.basecloud.cloudsoa.security.workkey;

import com.huawei.basecloud.cloudsoa.security.exception.WorkKeyException;
import com.huawei.basecloud.cloudsoa.security.util.FileUtils;
import com.huawei.basecloud.cloudsoa.security.util.HexUtil;
import com.huawei.basecloud.cloudsoa.security.util.SystemCharsets;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.Arrays;

import org.apache.commons.codec.DecoderException;
import org.apache.commons.io.IOUtils;
import org.apache.commons.lang3.StringUtils;

/**
 * RootKeyStorage的基于文件的实现.
 *
 */
public final class FileRootKeyStorage extends AbstractRootKeyStorage {
    /**
     * Tried first by newInstance and paired with a 16-byte MAC key length.
     */
    private static final RootKeyFilePathFormat V1_FORMAT = new RootKeyFilePathFormatImpl("v1");

    private static final RootKeyFilePathFormat V2_FORMAT = new RootKeyFilePathFormatImpl("v2");

    /**
     * Minimum length, in hex characters, of a trimmed component file, so a component decodes to at
     * least 64 bytes.
     */
    private static final int COMPONENT_SIZE = 128;

    private String parentPath;

    private RootKeyFilePathFormat filePathFormat;

    private int macKeyLength;

    /**
     * 创建RootKeyStorage的FileRootKeyStorage实现.
     *
     * @param   rootKeyPath RootKey组件的存储路径
     * @return  RootKeyStorage的FileRootKeyStorage实现
     * @throws  WorkKeyException 如果无法创建RootKeyStorage实现
     */
    public static FileRootKeyStorage newInstance(String rootKeyPath) throws WorkKeyException {
        // v1
        FileRootKeyStorage rootKeyStorage = new FileRootKeyStorage(rootKeyPath, V1_FORMAT, 16);
        // Layouts are tried in the order v1, v2, deprecated, and the first whose C1 file reads
        // wins. Only v2 uses a 32-byte MAC key. If none reads, the path is rejected.
        if (isExisted(rootKeyStorage)) {
            return rootKeyStorage;
        }

        // v2
        rootKeyStorage = new FileRootKeyStorage(rootKeyPath, V2_FORMAT, 32);
        if (isExisted(rootKeyStorage)) {
            return rootKeyStorage;
        }

        // deprecated
        rootKeyStorage = new FileRootKeyStorage(rootKeyPath, RootKeyFilePathFormat.DEPRECATED_FORMAT, 16);
        if (isExisted(rootKeyStorage)) {
            return rootKeyStorage;
        }

        throw new WorkKeyException("invalid root key path");
    }

    /**
     * Only C1 is probed. Any IOException, including empty, short or non-hex content, counts as
     * absent. The other components are not checked here.
     */
    private static boolean isExisted(FileRootKeyStorage rootKeyStorage) {
        try {
            rootKeyStorage.getC1();
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    private FileRootKeyStorage(String parentPath, RootKeyFilePathFormat filePathFormat,
            int macKeyLength) {
        this.parentPath = parentPath;
        this.filePathFormat = filePathFormat;
        this.macKeyLength = macKeyLength;
    }

    private byte[] readKeyBytes(String keyPath) throws IOException {
        // The layout path is appended to parentPath by plain string concatenation, and nothing
        // here inserts a separator.
        URL path = FileUtils.getUrl(keyPath);
        try (InputStream in = path.openStream()) {
            String key = IOUtils.toString(in, SystemCharsets.UTF_8);
            if (StringUtils.isEmpty(key)) {
                throw new IOException("Root key is null");
            }

            // Whitespace-only content passes the empty check, but it trims to length 0 and then
            // fails the size check.
            key = key.trim();
            if (key.length() < COMPONENT_SIZE) {
                throw new IOException("Root key is small than " + COMPONENT_SIZE);
            }

            return HexUtil.hexStr2Byte(key);
        } catch (DecoderException e) {
            throw new IOException("invalid hex format in root key file");
        }
    }

    @Override
    public byte[] getC1() throws IOException {
        return readKeyBytes(parentPath + filePathFormat.getC1());
    }

    @Override
    public byte[] getC2() throws IOException {
        return readKeyBytes(parentPath + filePathFormat.getC2());
    }

    @Override
    public byte[] getSalt() throws IOException {
        return readKeyBytes(parentPath + filePathFormat.getSalt());
    }

    @Override
    public byte[] getMacSalt() throws IOException {
        return readKeyBytes(parentPath + filePathFormat.getMacSalt());
    }

    @Override
    public int getMacKeyByteLength() {
        return macKeyLength;
    }

    /**
     * Layout is <version>/apple/a.txt, boy/b.txt, cat/c.txt and dog/d.txt, joined by
     * FileUtils.joinPath.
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
