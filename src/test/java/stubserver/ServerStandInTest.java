/*
 * Runs the app's own sign-up, login and user-reading calls against a StubServer that is started
 * before each test and stopped after it, so no account or token carries over between tests. One
 * test follows a sign-up through login to reading the user over both the OpenAPI and API v2
 * clients. The other checks the error that each client path reports for a wrong password or an
 * unknown token.
 */
package stubserver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.calnorel.exception.SbOpenApiException;
import com.calnorel.openapi.Users;
import com.calnorel.retrofit.ApiV2RestClient;
import com.calnorel.testing.AppTestSupport;
import com.calnorel.util.LoginUtils;
import com.sb.data.client.common.ErrorMessage;
import com.sb.data.client.user.SbLoginToken;
import com.sb.data.client.user.UserContainer;
import com.sb.data.client.user.UserDisplayV2;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.HashMap;
import java.util.Map;

import retrofit.RetrofitError;

/** The server stand-in, reached through the app's own calls. */
@RunWith(RobolectricTestRunner.class)
public class ServerStandInTest {

    /**
     * Set in startServer and stopped in stopServer, so each test gets its own instance.
     */
    private StubServer server;

    @Before
    public void startServer() throws Exception {
        server = AppTestSupport.startServer();
    }

    @After
    public void stopServer() {
        // JUnit runs this after every test, including a failed one, so no server outlives its
        // test.
        server.stop();
    }

    @Test
    public void signsUpLogsInAndReadsTheUserBack() throws Exception {
        String signUpToken = AppTestSupport.signUp("Grace", "Hopper", "grace@example.com", "cobol1959");

        SbLoginToken login = LoginUtils.findLogin("grace@example.com", "cobol1959");
        // Login must issue a token other than the one sign-up returned.
        assertNotEquals(signUpToken, login.getToken());
        // intValue unboxes the key's id for comparison with findUserId's result.
        assertEquals(server.findUserId("grace@example.com"), login.getKey().getId().intValue());

        UserContainer user = Users.getUser(login.getToken());
        assertEquals("Grace", user.getUser().getUser().getFirstName());

        // This call takes no token argument; the last-name check shows it answered for the user
        // just logged in.
        UserDisplayV2 me = ApiV2RestClient.getApiV2Client().getUserInfo().toBlocking().first();
        assertEquals("Hopper", me.getLastName());
    }

    @Test
    public void badPasswordAndBadTokenGiveTheErrorsTheAppHandles() throws Exception {
        AppTestSupport.signUp("Alan", "Turing", "alan@example.com", "enigma39");
        try {
            LoginUtils.findLogin("alan@example.com", "wrong-password");
            fail("a wrong password must not log in");
        } catch (SbOpenApiException e) {
            assertEquals(ErrorMessage.INVALID_PARAMETERS, e.getErrorMessage());
        }
        Map<String, String> body = new HashMap<>();
        body.put("email", "alan@example.com");
        body.put("password", "wrong-password");
        try {
            // Sent straight through the v2 client, the same wrong password surfaces as a
            // RetrofitError with HTTP 400 rather than an SbOpenApiException.
            ApiV2RestClient.getApiV2Client().userLoginWithEmail(body).toBlocking().first();
            fail("a wrong password must not log in");
        } catch (RetrofitError e) {
            assertEquals(400, e.getResponse().getStatus());
        }
        try {
            Users.getUser("not-a-token");
            fail("a bad token must be refused");
        } catch (SbOpenApiException e) {
            assertEquals(ErrorMessage.AUTHENTICATION_REQUIRED, e.getErrorMessage());
        }
        // After the failed attempts, the server still holds a token for the account.
        assertTrue(server.tokenFor("alan@example.com") != null);
    }
}
