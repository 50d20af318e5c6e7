package com.huawei.space.trace.conf;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class CommonProperties {

    private static final Logger logger = LoggerFactory.getLogger(CommonProperties.class);

    private static Properties properties = new Properties();

    static {
        // Runs once, when the class is first used, so later lookups see only what was loaded then.
        doLoadFile();
    }

    /**
     * <p>Private constructor<p/>
     */
    private CommonProperties() {

    }

    /**
     * Load the properties file named after the current env
     *
     */
    private static void doLoadFile() {
        // The resource name is the env plus ".properties", so an env of space-pro reads
        // space-pro.properties from the classpath.
        String fileName = Configuration.getInstance().getEnv().concat(Constants.COMMON_CONFIG_SUFFIX);
        ClassLoader classLoader = CommonProperties.class.getClassLoader();

        // With no class loader nothing is loaded, and every lookup returns null.
        if (null == classLoader) {

            return;
        }

        InputStream in = classLoader.getResourceAsStream(fileName);
        try {
            properties.load(in);
        } catch (IOException e) {
            logger.error(e.getMessage());
        } finally {
            closeInputStream(in);
        }
    }

    public static String getProperty(String key) {
        // Null when the key is absent from the loaded file.
        String result = properties.getProperty(key);
        return result;
    }

    private static void closeInputStream(InputStream in) {
        if (in != null) {
            try {
                in.close();
            } catch (IOException e) {
                logger.error("close io error");
            }
        }
    }
}
