/*
 * Runs a set of static helpers through one test, block by block: the shared random source, date
 * arithmetic and parsing, JSON round trips, log masking, per-thread session values, classpath
 * resource lookup, finding the request among an invocation's arguments, and running shell
 * commands. The blocks share no state. The one exception is the session block, which clears what
 * it sets before the test moves on.
 */
package com.huawei.devecospace.commoncbb.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.huawei.devecospace.commoncbb.exception.CodeServerException;
import com.huawei.devecospace.commoncbb.log.InvocationContext;
import com.huawei.devecospace.commoncbb.vo.SpaceBody;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.Optional;
import java.util.concurrent.CompletableFuture;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.springframework.mock.web.MockHttpServletRequest;

/**
 * C8: the helpers, as their Javadoc says.
 */
class HelpersTest {
    @Test
    void helpers(@TempDir Path dir) throws Exception {
        // getInstance must hand back one shared instance, not a new generator per call.
        assertSame(SecureRandomUtil.getInstance(), SecureRandomUtil.getInstance());
        // ints(16) is a stream of exactly 16 values, so the count shows the instance works but
        // says nothing of its randomness.
        assertEquals(16, SecureRandomUtil.getInstance().ints(16).count());

        Date begin = DateUtil.toDate("2024-01-30", DateUtil.DATE_FORMAT_YYYY_MM_DD);
        // Adding 5 days to 2024-01-30 crosses the month end (31, then Feb 1 to 4) and gives
        // 2024-02-04.
        assertEquals("2024-02-04", DateUtil.dateDatetoString(DateUtil.getDate(begin, 5), "yyyy-MM-dd"));
        // The list includes both ends, so begin and begin plus 2 days yield three strings.
        assertEquals(Arrays.asList("2024-01-30", "2024-01-31", "2024-02-01"),
                DateUtil.getDateStringList(begin, DateUtil.getDate(begin, 2)));
        // Unparseable text gives null rather than an exception.
        assertNull(DateUtil.toDate("not a date", "yyyy-MM-dd"));

        // A default SpaceBody serializes to its code 1 alone, with no data member in the output.
        assertEquals("{\"code\":1}", JsonUtil.toJson(new SpaceBody()));
        // The unknown member "extra" is ignored, while the malformed input on the next line
        // surfaces as IllegalArgumentException.
        assertEquals(7, JsonUtil.fromJson("{\"code\":7,\"extra\":0}", SpaceBody.class).getCode());
        assertThrows(IllegalArgumentException.class, () -> JsonUtil.fromJson("{", SpaceBody.class));

        // The mail address and the token=value pair are each replaced by a bracketed mask, and
        // plain text is kept.
        assertEquals("mail [********],[********],ok", LogFilterUtil.doFilter("mail a@b.com,token=abc,ok"));

        SessionContext.setContext("user", "u1");
        assertEquals(Optional.of("u1"), SessionContext.getContext("user"));
        // A value set on the test thread is not seen from a pool thread, so the context is bound
        // to one thread.
        assertFalse(CompletableFuture.supplyAsync(() -> SessionContext.getContext("user")).get().isPresent());
        // Removing the context here keeps the value from leaking to later code on this thread.
        SessionContext.removeContext();
        assertFalse(SessionContext.getContext("user").isPresent());

        assertTrue(SpringBeanUtil.getResources("classpath*:META-INF/spring.factories").exists());
        // A pattern that matches nothing raises CodeServerException instead of returning an empty
        // resource.
        assertThrows(CodeServerException.class, () -> SpringBeanUtil.getResources("classpath*:none/*.json"));

        MockHttpServletRequest request = new MockHttpServletRequest();
        Object[] args = {"x", request};
        // The request is found in the argument array even though it is not the first element.
        assertSame(request, InvocationContextUtil.getHttpServletRequest(new InvocationContext(this, null, args)));
        assertThrows(CodeServerException.class, () -> InvocationContextUtil.getHttpServletRequest(null));

        // This command chains two touches with ";". The listing asserted at the end holds only
        // "made", so the chained command creates nothing.
        CommandUtil.executeCommand("touch " + dir.resolve("rejected") + "; touch " + dir.resolve("rejected"));
        CommandUtil.executeCommand("touch " + dir.resolve("made"));
        // The command runs apart from this thread, so the test polls up to 50 × 100 ms = 5 s for
        // the file to appear.
        for (int i = 0; i < 50 && !Files.exists(dir.resolve("made")); i++) {
            Thread.sleep(100);
        }
        assertEquals(Collections.singletonList(dir.resolve("made")), Files.list(dir).collect(Collectors.toList()));
    }
}
