/*
 * Checks CookieUtil against mock servlet requests. The reading methods are expected to return the
 * named cookie, an empty Optional, or throw CodeServerException, whose error code tells missing or
 * malformed cookies apart from a null request. The test also checks the attributes of the auth
 * cookie the utility builds.
 */
package com.huawei.devecospace.commoncbb.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.huawei.devecospace.commoncbb.constants.ErrorCode;
import com.huawei.devecospace.commoncbb.exception.CodeServerException;

import javax.servlet.http.Cookie;

import org.junit.jupiter.api.Test;
import org.springframework.mock.web.MockHttpServletRequest;

/**
 * C4: cookies read from a servlet request and made for the response.
 */
class CookieUtilTest {
    private static MockHttpServletRequest request(Cookie... cookies) {
        MockHttpServletRequest request = new MockHttpServletRequest();
        request.setCookies(cookies);
        return request;
    }

    /**
     * Asserts that the call throws CodeServerException and returns its error code, so the cases
     * below compare codes only.
     */
    private static int code(Runnable call) {
        return assertThrows(CodeServerException.class, call::run).getErrorCode();
    }

    @Test
    void cookiesReadAndMade() {
        Cookie session = new Cookie("dcssessionId", "s1");
        MockHttpServletRequest request = request(new Cookie("ds-authInfo", "{\"uid\":\"1\"}"), session);
        CookieUtil.validate(request);
        assertEquals("ds-authInfo", CookieUtil.getSecureCookie(request).getName());
        assertTrue(CookieUtil.getAccessAuthCookie(request).isPresent());
        // Servlet Cookie does not override equals, so this checks that the very same instance
        // comes back.
        assertEquals(session, CookieUtil.getSessionIdCookie(request));
        // A blank name gives an empty result, not an exception.
        assertFalse(CookieUtil.getCookie(request.getCookies(), " ").isPresent());
        assertFalse(CookieUtil.getAccessAuthCookie(request(new Cookie("ds-authInfo", "plain"))).isPresent());

        Cookie made = CookieUtil.getAuthInfoCookie("info", "example.com");
        assertTrue(made.isHttpOnly() && made.getSecure());
        // The path is always "/"; the domain and value are the arguments.
        assertEquals("/ example.com info", made.getPath() + " " + made.getDomain() + " " + made.getValue());
    }

    @Test
    void missingOrMalformedCookies() {
        int session = ErrorCode.INVALID_SESSION.getErrorCode();
        assertEquals(session, code(() -> CookieUtil.getAccessAuthCookie(request(new Cookie("ds-authInfo", "{bad")))));
        assertEquals(session, code(() -> CookieUtil.validate(new MockHttpServletRequest())));
        assertEquals(session, code(() -> CookieUtil.validate(request(new Cookie("other", "1")))));
        assertEquals(session, code(() -> CookieUtil.getSessionIdCookie(request(new Cookie("ds-authInfo", "x")))));
        // A null request gives a different code from a missing cookie.
        assertEquals(ErrorCode.REQUEST_NOTEXSIT_ERROR.getErrorCode(), code(() -> CookieUtil.getSessionIdCookie(null)));
    }
}
