/*
 * Declares an empty public class with no fields or methods.
 */
package com.talvolin.connekt.binnenvaart.bo.map;

public class DummyMarkerData {

}
