/*
 * Pins the fastjson output of the SpaceBody constructors, and shows how DeveloperInfo's real-name
 * and corporate flags follow its audit, type and status fields. It also sends a UserTokenInfo with
 * its three parts through a Java serialization round trip, as a session store would.
 */
package com.huawei.devecospace.commoncbb.vo;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.alibaba.fastjson.JSONObject;
import com.huawei.devecospace.commoncbb.constants.ErrorCode;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

import org.junit.jupiter.api.Test;

/**
 * C11: response body and user objects as built; the user objects survive serialization (sessions).
 */
class ResponseObjectsTest {
    @Test
    void builtAsDocumented() throws Exception {
        // The ErrorCode constructor takes code 4003 from the error and puts its message into data.
        assertEquals("{\"code\":4003,\"data\":\"invalid params\"}",
                JSONObject.toJSONString(new SpaceBody(ErrorCode.INVALID_PARAMS)));
        // A plain data value gets code 1, the same code a default SpaceBody serializes with.
        assertEquals("{\"code\":1,\"data\":\"ok\"}", JSONObject.toJSONString(new SpaceBody("ok")));
        // The two-argument form keeps the explicit code and stores the ErrorCode object itself as
        // data, unconverted.
        SpaceBody explicit = new SpaceBody(7, ErrorCode.INVALID_PARAMS);
        assertEquals(7, explicit.getCode());
        assertSame(ErrorCode.INVALID_PARAMS, explicit.getData());

        // An unchecked user starts with both flags false.
        DeveloperInfo developer = DeveloperInfo.uncheckUser();
        assertFalse(developer.isRealName() || developer.isCorpUser());
        // A passed audit plus the corporate type make both flags true. Suspending the developer
        // then turns isRealName false again, so that flag also depends on developer status.
        developer.setUpdateRealState(DeveloperInfo.REAL_NAME_AUDIT_STATE_UPDATE_PASS);
        developer.setUserType(DeveloperInfo.USER_TYPE_CORP);
        assertTrue(developer.isRealName() && developer.isCorpUser());
        developer.setDeveloperStatus(DeveloperInfo.USER_STATE_SUSPENDED);
        assertFalse(developer.isRealName());

        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        // Written to and read back from in-memory bytes. The copy is a new instance, so the
        // equality check below relies on DeveloperInfo comparing by value.
        new ObjectOutputStream(bytes).writeObject(new UserTokenInfo(new UserInfo(), new TokenInfo(), developer));
        UserTokenInfo copy = (UserTokenInfo) new ObjectInputStream(new ByteArrayInputStream(bytes.toByteArray()))
                .readObject();
        assertEquals(developer, copy.getDeveloperInfo());
        assertTrue(copy.getUserInfo() != null && copy.getTokenInfo() != null);
    }
}
