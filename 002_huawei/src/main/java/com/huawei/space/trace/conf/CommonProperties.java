package com.huawei.space.trace.conf;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * common
 */
public class CommonProperties {
    // logger
    private static final Logger logger = LoggerFactory.getLogger(CommonProperties.class);

    // properties object
    private static Properties properties = new Properties();

    // static load properties file
    static {
        // load file
        doLoadFile();
    }

    /*
     * private constructor
     */
    private CommonProperties() {

    }

    /**
     * Load configuration file
     */
    private static void doLoadFile() {
        // The resource name is the environment name plus ".properties", so the default env
        // "space-pro" reads "space-pro.properties" from the classpath.
        final String fileName = Configuration.getInstance().getEnv().concat(Constants.COMMON_CONFIG_SUFFIX);
        // get class loader
        final ClassLoader classLoader = CommonProperties.class.getClassLoader();
        // if classLoader is null, return
        if (null == classLoader) {
            // With no class loader the properties stay empty, and every lookup returns null.
            return;
        }
        // get file as inputStream
        final InputStream in = classLoader.getResourceAsStream(fileName);
        try {
            // load inputStream; without the file the properties stay empty
            if (in != null) {
                properties.load(in);
            }
        } catch (final IOException e) {
            logger.error("load properties file error");
        } finally {
            // close inputStream
            closeInputStream(in);
        }
    }

    /**
     * getProperty
     *
     * @param key str
     * @return str
     */
    public static String getProperty(final String key) {
        // Returns null for any key the file does not define. The file is read once, when this
        // class is first used.
        return properties.getProperty(key);
    }

    /**
     * close
     *
     * @param in InputStream
     */
    private static void closeInputStream(final InputStream in) {
        // if in not null, close in
        if (in != null) {
            try {
                in.close();
            } catch (final IOException e) {
                logger.error("close io error");
            }
        }
    }
}
