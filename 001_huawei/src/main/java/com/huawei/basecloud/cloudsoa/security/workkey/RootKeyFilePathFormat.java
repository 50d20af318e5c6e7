package com.huawei.basecloud.cloudsoa.security.workkey;

import java.io.File;

/**
 * RootKey文件的路径格式.
 *
 */
public interface RootKeyFilePathFormat {
    /**
     * @return  密钥组件C1所在文件的路径
     */
    String getC1();

    /**
     * @return  密钥组件C2所在文件的路径
     */
    String getC2();

    /**
     * @return  盐值所在文件的路径
     */
    String getSalt();

    /**
     * @return  MAC盐值所在文件的路径
     */
    String getMacSalt();

    /**
     * 安全路径格式
     */
    RootKeyFilePathFormat SECURE_FORMAT = new RootKeyFilePathFormat() {
        // Each path starts with File.separator. Appended to a base without a trailing separator,
        // it gives e.g. base/v1/apple/a.txt on Unix.
        @Override
        public String getC1() {
            return File.separator + "v1" + File.separator + "apple" + File.separator + "a.txt";
        }

        @Override
        public String getC2() {
            return File.separator + "v1" + File.separator + "boy" + File.separator + "b.txt";
        }

        @Override
        public String getSalt() {
            return File.separator + "v1" + File.separator + "cat" + File.separator + "c.txt";
        }

        @Override
        public String getMacSalt() {
            return File.separator + "v1" + File.separator + "dog" + File.separator + "d.txt";
        }
    };

    /**
     * 废弃路径格式
     */
    RootKeyFilePathFormat DEPRECATED_FORMAT = new RootKeyFilePathFormat() {
        // Flat layout with one directory per component. FileRootKeyStorage tries it last and pairs
        // it with a 16-byte MAC key.
        @Override
        public String getC1() {
            return File.separator + "rskk1" + File.separator + "k1.txt";
        }

        @Override
        public String getC2() {
            return File.separator + "rskk2" + File.separator + "k2.txt";
        }

        @Override
        public String getSalt() {
            return File.separator + "rsksalt" + File.separator + "salt.txt";
        }

        @Override
        public String getMacSalt() {
            return File.separator + "rskmac" + File.separator + "mac.txt";
        }
    };
}
