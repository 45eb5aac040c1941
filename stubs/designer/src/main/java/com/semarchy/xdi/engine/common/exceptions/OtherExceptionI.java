package com.semarchy.xdi.engine.common.exceptions;

/**
 * Stand-in for the designer's engine: a failure of an engine helper.
 */
public class OtherExceptionI extends Exception {
	private static final long serialVersionUID = 1L;

	public OtherExceptionI(String message) {
		super(message);
	}

}
