/*
 * Gson-mapped ship record exchanged with AFL, where @SerializedName maps JSON keys such as
 * account_id, number and shipType onto differently named fields. The full constructor fills every
 * field except skipperId, which must be set separately through setSkipperId. Length and width are
 * kept as doubles, and the String getters scale them by 100 and round up, while the *Double
 * getters return the raw values.
 */
package com.talvolin.connekt.binnenvaart.bo.afl;

import com.google.gson.annotations.SerializedName;

/**
 * Wrapper for data object from AFL.
 */
public class PostShip {

	/**
	 * Not set by the full constructor, so it stays 0 until setSkipperId runs or Gson fills it.
	 */
	@SerializedName("account_id")
	private int skipperId;

	@SerializedName("numberType")
	private String vesselNumberType;

	private String name;

	@SerializedName("number")
	private String vesselNumber;

	private double length;

	private double width;

	@SerializedName("shipType")
    private int vesselType;

    private int capacity;

    private String nationality;

    public PostShip() {
    }

    /**
     * vesselNumber comes before vesselNumberType here, unlike the field order, and both are
     * Strings, so swapped arguments still compile.
     */
    public PostShip(String name, 
    				String vesselNumber, 
    				String vesselNumberType, 
    				int vesselType, 
    				double length, 
    				double width, 
    				int capacity, 
    				String nationality) {
        this.name = name;
        this.vesselNumber = vesselNumber;
        this.vesselNumberType = vesselNumberType;
        this.vesselType = vesselType;
        this.length = length;
        this.width = width;
        this.capacity = capacity;
        this.nationality = nationality;
    }

	public int getSkipperId() { return skipperId; }
	public void setSkipperId(int skipperId) { this.skipperId = skipperId; }


	public String getVesselNumberType() { return vesselNumberType; }
	public void setVesselNumberType(String vesselNumberType) { this.vesselNumberType = vesselNumberType; }

	public String getName() { return name; }
	public void setName(String name) { this.name = name; }

	public String getVesselNumber() { return vesselNumber; }
	public void setVesselNumber(String vesselNumber) { this.vesselNumber = vesselNumber; }

	/**
	 * Returns length in cm, rounded up.
	 */
	public String getLength() { 
		// Rounds up after scaling, so 10.125 becomes 1012.5 and then 1013, while 10.0 stays 1000.
		int intLenght = (int)Math.ceil(length * 100);
		return Integer.toString(intLenght);
	}
	/**
	 * Unscaled field value, without the factor of 100 or the rounding.
	 */
	public double getLengthDouble() { 
		return length; 
	}	
	public void setLength(double length) { this.length = length; }

	/**
	 * Returns width in cm, rounded up.
	 */
	public String getWidth() { 
		// Same scaling and round-up as getLength, so 2.5 gives "250".
		int intWidth = (int)Math.ceil(width * 100);
		return Integer.toString(intWidth);
	}
	public double getWidthDouble() { 
		return width; 
	}		
	public void setWidth(double width) { this.width = width; }

	public int getCapacity() { return capacity; }
	public void setCapacity(int capacity) { this.capacity = capacity; }

	public String getNationality() { return nationality; }
	public void setNationality(String nationality) { this.nationality = nationality; }
}
