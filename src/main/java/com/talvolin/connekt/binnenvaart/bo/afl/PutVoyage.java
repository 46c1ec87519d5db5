package com.talvolin.connekt.binnenvaart.bo.afl;

/**
 * Wrapper for data object from AFL.
 * 
 * Contains a function id specifying the action to be performed with this object. 
 */
public class PutVoyage {

	/**
	 * Package-private default for functionType, used unless setFunctionType changes it.
	 */
	final static int FUNCTION_TYPE_NEW = 1;

	public PutVoyage() {
		// defaults to FUNCTION_TYPE_NEW
	}	

	/**
	 * The function id. 
	 */
	private int functionType = FUNCTION_TYPE_NEW;

	public int getFunctionType() {
		return functionType;
	}

	public void setFunctionType(int functionType) {
		this.functionType = functionType;
	}
}
