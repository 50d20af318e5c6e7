package com.huawei.basecloud.cloudsoa.security.workkey;

import java.io.File;

/**
 * This class defines the rootkey file path format,<br>
 * including <b>c1, c2, salt, macSalt</b>
 */
public interface RootKeyFilePathFormat {
    /**
     * Retrieve the file path of <em>c1</em>
     * 
     * @return path of <em>c1</em>
     */
    String getC1();

    /**
     * Retrieve the file path of <em>c2</em>
     *
     * @return path of <em>c2</em>
     */
    String getC2();

    /**
     * Retrieve the file path of <em>salt</em>
     * 
     * @return path of <em>salt</em>
     */
    String getSalt();

    /**
     * Retrieve the file path of <em>mac salt</em>
     * 
     * @return path of <em>mac salt</em>
     */
    String getMacSalt();

    /**
     * Retrieve the file path of <em>policy file</em>
     *
     * @return path of <em>policy file</em>
     */
    default String getPolicyFile() {
        // Both formats share this default, e.g. "/rootkey.properties" on Unix-like systems.
        return File.separator + "rootkey.properties";
    }

    /**
     * Default root key file path format. <br>
     * Relative path is
     *
     * <pre>
     * c1:     /v1/apple/a.txt
     * c2;     /v1/boy/b.txt
     * salt:   /v1/cat/c.txt
     * macSalt:/v1/dog/d.txt
     * </pre>
     */
    RootKeyFilePathFormat SECURE_FORMAT = new RootKeyFilePathFormat() {

        @Override
        public String getC1() {
            // Every path starts with File.separator, so appending it to a base directory that
            // already ends in a separator doubles the separator. On Windows this gives
            // "\v1\apple\a.txt".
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
     * Deprecated root key file path format.<br>
     * Relative path is
     *
     * <pre>
     * c1:     /rskk1/k1.txt
     * c2;     /rskk2/k2.txt
     * salt:   /rsksalt/salt.txt
     * macSalt:/rskmac/mac.txt
     * </pre>
     */
    RootKeyFilePathFormat DEPRECATED_FORMAT = new RootKeyFilePathFormat() {
        @Override
        public String getC1() {
            // Older one-level layout, e.g. "/rskk1/k1.txt", exposed through the same interface so
            // either layout can be resolved by the same caller.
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
