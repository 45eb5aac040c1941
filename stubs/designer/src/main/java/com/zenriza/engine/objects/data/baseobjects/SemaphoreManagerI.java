package com.zenriza.engine.objects.data.baseobjects;

import com.semarchy.xdi.engine.common.exceptions.OtherExceptionI;

import java.nio.charset.StandardCharsets;
import java.util.Base64;

/**
 * Stand-in for the designer's engine: decodes the passwords of the metadata,
 * which this stand-in keeps Base64-encoded.
 */
public class SemaphoreManagerI {

	private String message;

	/**
	 * @param message the message of the error raised when a value can't be decoded
	 */
	public void getIsSemaphore(String message) {
		this.message = message;
	}

	public String getStringAsciiInfo(String value) throws OtherExceptionI {
		try {
			return new String(Base64.getDecoder().decode(value), StandardCharsets.UTF_8);
		} catch (IllegalArgumentException e) {
			throw new OtherExceptionI(message);
		}
	}

}
