/*
 * Checks that logging in with the seeded phone and password opens MainActivity and saves both the
 * phone and the password in preferences.
 */
package com.melvenix.managerhome;

import android.content.Intent;

import com.melvenix.managerhome.utils.AESEncryptor;
import com.melvenix.managerhome.utils.PrefUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class LoginTest {
	@Before
	public void setUp() throws Exception {
		TestSupport.reset();
	}

	@Test
	public void rightPasswordSavesTheUserAndOpensTheMainScreen() throws Exception {
		Intent next = TestSupport.login(TestSupport.PHONE, TestSupport.PASSWORD);
		assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
		android.content.Context c = RuntimeEnvironment.getApplication();
		assertEquals(TestSupport.PHONE, PrefUtils.getString(c, "phone", ""));
		// The password is not stored as typed: the saved value must decrypt with AESEncryptor
		// under this key back to the entered password, so the test fails if it is stored under
		// another key or in another form.
		assertEquals(TestSupport.PASSWORD, AESEncryptor.decrypt("AES_KEY_PLACEHOLDER", PrefUtils.getString(c, "password", "")));
	}
}
