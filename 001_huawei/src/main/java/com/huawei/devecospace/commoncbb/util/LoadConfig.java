/*
 * A Spring component that registers a work-key provider with the global KeyStorage once the bean
 * is constructed. It first passes the root key file rk and the work key file work.json as given.
 * If registration throws KeyProviderException, it retries with the same file names under the
 * classpath root directory. A second failure is only logged.
 */
package com.huawei.devecospace.commoncbb.util;

import com.huawei.basecloud.cloudsoa.security.exception.KeyProviderException;
import com.huawei.basecloud.cloudsoa.security.storage.KeyStorage;
import com.huawei.basecloud.cloudsoa.security.workkey.WorkKeyProvider;

import java.io.File;

import javax.annotation.PostConstruct;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Component;

@Component
public class LoadConfig {
    private static final Logger log = LoggerFactory.getLogger(LoadConfig.class);

    private static final String ROOT_KEY_PATH = "rk";

    private static final String WORK_KEY_PATH = "work.json";

    @PostConstruct
    public void loadConfig() {
        WorkKeyProvider keyProvider = new WorkKeyProvider(ROOT_KEY_PATH, WORK_KEY_PATH);
        try {
            log.info("begin init key message.");
            KeyStorage.getInstance().addProvider(keyProvider);
        } catch (KeyProviderException e) {
            log.info("init key message error.", e);
            loadNotNuwaConfig();
        }
    }

    // Falls back to key files located at the classpath root
    private void loadNotNuwaConfig() {
        // The path of the classpath root is prefixed, so the files are looked up as <root>/rk and
        // <root>/work.json.
        String path = LoadConfig.class.getResource("/").getPath();
        log.warn("path:{}", path);
        WorkKeyProvider keyProvider = new WorkKeyProvider(
                path + File.separator + ROOT_KEY_PATH, path + File.separator + WORK_KEY_PATH);
        try {
            log.info("begin init key message.");
            KeyStorage.getInstance().addProvider(keyProvider);
        } catch (KeyProviderException e) {
            log.info("init key message error.", e);
        }
    }
}
