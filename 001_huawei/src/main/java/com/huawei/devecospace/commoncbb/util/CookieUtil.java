/*
 * Reads the authentication cookies of a servlet request and builds the auth-info cookie for a
 * response. getSecureCookie and getSessionIdCookie locate a named cookie through getCookie. They
 * turn a missing request, a missing cookie array or a missing cookie into CodeServerException.
 * getAccessAuthCookie then parses the ds-authInfo value as JSON into an AuthCookie.
 * getAuthInfoCookie creates a ds-authInfo cookie under the same name that getSecureCookie looks
 * up.
 */
package com.huawei.devecospace.commoncbb.util;

import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.huawei.devecospace.commoncbb.constants.ErrorCode;
import com.huawei.devecospace.commoncbb.exception.CodeServerException;
import com.huawei.devecospace.commoncbb.vo.AuthCookie;

import java.util.Optional;

import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServletRequest;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class CookieUtil {
    private static final Logger log = LoggerFactory.getLogger(CookieUtil.class);

    private CookieUtil() {
    }


    /**
     * Only checks that the ds-authInfo cookie is present; the cookie itself is discarded. Any
     * failure surfaces as the exception thrown by getSecureCookie.
     */
    public static void validate(HttpServletRequest request) {
        getSecureCookie(request);
    }

    /**
     * A null request gives INVALID_PARAMS. No cookie array, or no ds-authInfo cookie, gives
     * INVALID_SESSION. A successful call never returns null.
     */
    public static Cookie getSecureCookie(HttpServletRequest request) {
        if (request == null) {
            log.error("can not get request");
            throw new CodeServerException(ErrorCode.INVALID_PARAMS.getErrorCode(), "can not get request");
        }
        Cookie[] cookies = request.getCookies();
        if (null == cookies) {
            throw new CodeServerException(ErrorCode.INVALID_SESSION.getErrorCode(),
                    "request cookies is not exist");
        }
        Optional<Cookie> secureCookie = getCookie(cookies, "ds-authInfo");
        if (!secureCookie.isPresent()) {
            throw new CodeServerException(ErrorCode.INVALID_SESSION.getErrorCode(),
                    "authInfo cookie is not exist");
        }
        return secureCookie.get();
    }

    /**
     * Returns the first cookie whose name equals cookieName exactly and case-sensitively, so later
     * duplicates are ignored. A null or empty array, a blank name or no match gives an empty
     * Optional. Null entries in the array are skipped.
     */
    public static Optional<Cookie> getCookie(Cookie[] cookies, String cookieName) {
        if (null == cookies || cookies.length == 0 || StringUtils.isBlank(cookieName)) {
            return Optional.empty();
        }
        for (Cookie cookie : cookies) {
            if (null != cookie && !StringUtils.isEmpty(cookieName) && cookieName.equals(cookie.getName())) {
                return Optional.ofNullable(cookie);
            }
        }
        return Optional.empty();
    }

    /**
     * An empty ds-authInfo value throws INVALID_SESSION. Otherwise the result depends on the
     * value's content.
     */
    public static Optional<AuthCookie> getAccessAuthCookie(HttpServletRequest request) {
        Cookie secureCookie = getSecureCookie(request);
        if (null == secureCookie || StringUtils.isEmpty(secureCookie.getValue())) {
            log.info("secure cookie is null.");
            throw new CodeServerException(ErrorCode.INVALID_SESSION.getErrorCode(),
                    "secure cookie is null.");
        }
        String cookieValue = secureCookie.getValue();
        try {
            // Only values containing '{' are treated as JSON. A plain token falls through to an
            // empty Optional.
            if (cookieValue.contains("{")) {
                return getAccessAuthCookie(cookieValue);
            }
        } catch (JSONException e) {
            throw new CodeServerException(ErrorCode.INVALID_SESSION.getErrorCode(),
                    "secure cookie json format JSONException.");
        }
        return Optional.empty();
    }

    /**
     * Parses the value with fastjson. An IllegalArgumentException yields an empty Optional, while
     * a JSONException propagates to the caller.
     */
    private static Optional<AuthCookie> getAccessAuthCookie(String cookieValue) {
        try {
            return Optional.ofNullable(JSONObject.parseObject(cookieValue, AuthCookie.class));
        } catch (IllegalArgumentException e) {
            return Optional.empty();
        }
    }

    /**
     * Performs the same checks as getSecureCookie, but for the dcssessionId cookie. Here a null
     * request raises REQUEST_NOTEXSIT_ERROR instead of INVALID_PARAMS.
     */
    public static Cookie getSessionIdCookie(HttpServletRequest request) {
        if (request == null) {
            log.error("request not exsit");
            throw new CodeServerException(ErrorCode.REQUEST_NOTEXSIT_ERROR.getErrorCode(), "request not exsit");
        }
        Cookie[] cookies = request.getCookies();
        if (null == cookies) {
            throw new CodeServerException(ErrorCode.INVALID_SESSION.getErrorCode(),
                    "request cookies is not exist");
        }
        Optional<Cookie> sessionIdCookie = getCookie(cookies, "dcssessionId");
        if (!sessionIdCookie.isPresent()) {
            throw new CodeServerException(ErrorCode.INVALID_SESSION.getErrorCode(),
                    "SESSIONID cookie is not exist");
        }
        return sessionIdCookie.get();

    }


    /**
     * HttpOnly hides the cookie from page scripts. Secure limits it to HTTPS, and path / sends it
     * for every path on the given domain. Version 1 selects the RFC 2109 cookie format.
     */
    public static Cookie getAuthInfoCookie(String authInfo, String domain) {
        Cookie cookie = new Cookie("ds-authInfo", authInfo);
        cookie.setHttpOnly(true);
        cookie.setSecure(true);
        cookie.setPath("/");
        cookie.setDomain(domain);
        cookie.setVersion(1);
        return cookie;
    }

}
