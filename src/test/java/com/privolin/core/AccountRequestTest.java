/*
 * Signs an account up and back in through the base class helpers. It then checks that the server
 * holds the name, password and uid, and that the app holds that uid and the sign-in session key.
 * It also checks that the local database keeps the e-mail.
 */
package com.privolin.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.privolin.AppTestBase;
import com.privolin.helper.DbManager;

import org.junit.Test;

import java.util.Map;

public class AccountRequestTest extends AppTestBase {

	@Test
	public void signUpThenSignInReachTheServerAndTheApp() {
		String email = newEmail();
		User created = signUp("Ann", email, "secret1");
		Map<String, Object> held = server.findUser(email);
		assertEquals("Ann", held.get("name"));
		assertTrue(server.checkPassword(email, "secret1"));
		assertEquals(((Number) held.get("uid")).longValue(), created.getUserId());

		User signedIn = signIn(email, "secret1");
		assertEquals(created.getUserId(), app().userId);
		assertEquals(signedIn.getSessionKey(), app().sessionId);
		assertEquals(email, new DbManager(app()).getFirstUser().getEmail());
	}
}
