/*
 * Checks that decrypt undoes encrypt on a UTF-8 JSON string and that the encrypted bytes no longer
 * read as the original text.
 */
package com.zalnotor.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import java.nio.charset.StandardCharsets;

import org.junit.Test;

public class EncryptionUtilsTest {

	@Test
	public void decryptGivesBackWhatWasEncrypted() {
		String json = "{\"m\":\"\u0915\u093F\u0924\u093E\u092C\",\"o\":[]}";
		byte[] encoded = EncryptionUtils.encrypt(json.getBytes(StandardCharsets.UTF_8));
		assertNotEquals(json, new String(encoded.clone(), StandardCharsets.UTF_8));
		assertEquals(json, new String(EncryptionUtils.decrypt(encoded), StandardCharsets.UTF_8));
	}
}
