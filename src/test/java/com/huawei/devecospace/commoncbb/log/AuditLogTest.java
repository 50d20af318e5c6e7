/*
 * Checks the auditing that @Audit adds to bean methods. The test attaches an in-memory
 * ListAppender to the logger named "action" and boots an application that imports Orders. It calls
 * four audited methods through the bean, then parses the captured lines as JSON. Four calls yield
 * three lines: the delete succeeds, and the next two lines report failure.
 */
package com.huawei.devecospace.commoncbb.log;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import ch.qos.logback.classic.Logger;
import ch.qos.logback.classic.spi.ILoggingEvent;
import ch.qos.logback.core.read.ListAppender;

import com.alibaba.fastjson.JSONObject;
import com.huawei.devecospace.commoncbb.Boot;
import com.huawei.devecospace.commoncbb.log.audit.Audit;
import com.huawei.devecospace.commoncbb.log.exception.AuditException;

import org.junit.jupiter.api.Test;
import org.slf4j.LoggerFactory;
import org.springframework.boot.SpringBootConfiguration;
import org.springframework.boot.autoconfigure.EnableAutoConfiguration;
import org.springframework.context.ConfigurableApplicationContext;
import org.springframework.context.annotation.Import;

/**
 * C1: @Audit on a bean method of a Boot application, auto-configured through spring.factories.
 */
class AuditLogTest {
    @Test
    void auditedCallsLogOneJsonLineOnLoggerAction() {
        // A logback appender drops events until started.
        ListAppender<ILoggingEvent> actions = new ListAppender<>();
        actions.start();
        // The cast to logback's Logger is needed because the SLF4J interface has no addAppender.
        Logger action = (Logger) LoggerFactory.getLogger("action");
        action.addAppender(actions);
        // Try-with-resources closes the context. The finally block detaches the appender so later
        // logging elsewhere is not captured.
        try (ConfigurableApplicationContext context = Boot.start(App.class)) {
            Orders orders = context.getBean(Orders.class);
            assertEquals("deleted 7", orders.delete("7"));
            // The audited method's exception reaches the caller with its own type in both failing
            // calls.
            assertThrows(AuditException.class, orders::fail);
            assertThrows(IllegalStateException.class, orders::failPlain);
            // The keep call returns normally even though its message refers to a missing property.
            assertEquals("kept 8", orders.keep("8"));
        } finally {
            action.detachAppender(actions);
        }
        // Checked after the context closes; three lines for the four calls.
        assertEquals(3, actions.list.size());
        JSONObject line = JSONObject.parseObject(actions.list.get(0).getFormattedMessage());
        assertEquals(Orders.class.getName(), line.getString("clazz"));
        assertEquals("delete order", line.getString("operation"));
        // {#id} is replaced by the argument "7".
        assertEquals("Delete 7 now", line.getString("message"));
        // The value is spelled "unkown", exactly as the logged JSON carries it; no user is set in
        // this call.
        assertEquals("unkown", line.getString("userId"));
        assertEquals("success", line.getString("executeResult"));
        assertTrue(line.getLong("startDate") <= line.getLong("endDate") && line.containsKey("hostName"));
        JSONObject failed = JSONObject.parseObject(actions.list.get(1).getFormattedMessage());
        assertEquals("false", failed.getString("executeResult"));
        // The logged message is a fixed text, not the exception's "refused".
        assertEquals("operation failure.", failed.getString("message"));
        assertEquals("false", JSONObject.parseObject(actions.list.get(2).getFormattedMessage()).getString("executeResult"));
    }

    /**
     * There is no component scan, so Orders is imported explicitly. Auto-configuration supplies
     * the auditing.
     */
    @SpringBootConfiguration
    @EnableAutoConfiguration
    @Import(Orders.class)
    static class App {
    }

    /**
     * The test calls these methods on the bean taken from the context, not on a new Orders().
     */
    public static class Orders {
        @Audit(operation = "delete order", message = "Delete {#id} now")
        public String delete(String id) {
            return "deleted " + id;
        }

        @Audit(operation = "fail")
        public void fail() {
            throw new AuditException("refused");
        }

        @Audit(operation = "fail plain")
        public void failPlain() {
            throw new IllegalStateException("refused");
        }

        @Audit(operation = "keep", message = "Keep {#id.missing}")
        public String keep(String id) {
            return "kept " + id;
        }
    }
}
