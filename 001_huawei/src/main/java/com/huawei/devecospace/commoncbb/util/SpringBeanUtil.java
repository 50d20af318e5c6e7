/*
 * Keeps the Spring ApplicationContext in a static field so that code which is not itself a bean
 * can fetch beans through the static getBean methods. Spring sets the field when it calls
 * setApplicationContext on this component, so getBean works only after that. getResources is
 * separate: it resolves a resource location or pattern and turns a missing match or an IOException
 * into a CodeServerException with SYSTEM_ERROR.
 */
package com.huawei.devecospace.commoncbb.util;

import com.huawei.devecospace.commoncbb.constants.ErrorCode;
import com.huawei.devecospace.commoncbb.exception.CodeServerException;

import java.io.IOException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.BeansException;
import org.springframework.context.ApplicationContext;
import org.springframework.context.ApplicationContextAware;
import org.springframework.core.io.Resource;
import org.springframework.core.io.support.PathMatchingResourcePatternResolver;
import org.springframework.stereotype.Component;

/**
 * spring bean util
 *
 */
@Component
public class SpringBeanUtil implements ApplicationContextAware {
    private static final Logger LOG = LoggerFactory.getLogger(SpringBeanUtil.class);

    /**
     * The field is static so the static getters can reach it; setApplicationContext is the only
     * place that writes it.
     */
    private static ApplicationContext applicationContext;

    public static <T> T getBean(Class<T> clazz) {
        return applicationContext.getBean(clazz);
    }

    public static <T> T getBean(String name, Class<T> clazz) {
        return applicationContext.getBean(name, clazz);
    }

    private static void setContextValue(ApplicationContext applicationContextValue) {
        applicationContext = applicationContextValue;
    }

    /**
     * get resources
     * @param path file path in resources
     * @return resource
     */
    public static Resource getResources(String path) {
        try {
            // The resolver accepts wildcard patterns, so several resources may match; only the
            // first one in the array is returned.
            Resource[] resources = new PathMatchingResourcePatternResolver().getResources(path);
            if (resources == null || resources.length == 0) {
                LOG.error("init resource is null.");
                throw new CodeServerException(ErrorCode.SYSTEM_ERROR.getErrorCode(), "init Config error");
            }
            return resources[0];
        } catch (IOException e) {
            LOG.error("init GRS Config error.", e);
            throw new CodeServerException(ErrorCode.SYSTEM_ERROR.getErrorCode(), "init Config error");
        }
    }

    @Override
    public void setApplicationContext(ApplicationContext applicationContext) throws BeansException {
        // Spring calls this once while creating the component, and that call fills the static
        // field.
        setContextValue(applicationContext);
    }
}
