/*
 * Checks that a start with no stored user goes to sign-in: CHStart is started, two seconds of
 * main-looper time pass, and the next started screen must be CHSignin.
 */
package com.privolin.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.privolin.AppTestBase;

import org.junit.Test;

import java.time.Duration;

public class StartTest extends AppTestBase {

	@Test
	public void withNoStoredUserTheStartOpensSignIn() {
		CHStart start = start(CHStart.class);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		Intent next = nextScreen(start);
		assertEquals(CHSignin.class.getName(), next.getComponent().getClassName());
	}
}
