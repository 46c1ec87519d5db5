/*
 * Builds the AFL voyage request body from a local Voyage, and also serves as the Gson target,
 * which ResponseVoyage extends. The Voyage constructor copies the ship id, the people and
 * passenger counts, cones and the dimensions, and takes the departure, destination and authority
 * ids from their remote ids. It also converts each Goods into a Cargo. The no-arg constructor
 * leaves every field at its default, including a null cargo list.
 */
package com.talvolin.connekt.binnenvaart.bo.afl;

import com.talvolin.connekt.binnenvaart.bo.Cargo;
import com.talvolin.connekt.binnenvaart.bo.Goods;
import com.talvolin.connekt.binnenvaart.bo.Voyage;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

/**
 * Wrapper for data object from AFL.
 */
public class PostVoyage {
	/**
	 * Comes from the ship's own id through voyage.getShip().getId().
	 */
	@SerializedName("vessel_id")
	private int vesselId;
	
	@SerializedName("numberPeople")
	private int numPeopleOnBoard;	
	
	@SerializedName("numberPassengers")
	private int numPassengers;
	
	private String cones;
	
	private double vesselDepth;
	
	private double vesselHeight;
	
	/**
	 * Remote id of the departure location, not its local row id, so the server can match it.
	 */
	@SerializedName("departure_id")
	private int departureId;
	
	@SerializedName("destination_id")
	private int destinationId;
	
	@SerializedName("authority_id")
	private int authorityId;
	
	/**
	 * Null after the no-arg constructor until Gson or setCargo fills it.
	 */
	private List<Cargo> cargo;
	
	public PostVoyage() {
	}
	
	/**
	 * The voyage's ship, both locations and its goods list are dereferenced directly, so any null
	 * among them throws NullPointerException.
	 */
	public PostVoyage(Voyage voyage) {
		this.vesselId = voyage.getShip().getId();
		this.numPeopleOnBoard = voyage.getNumPeopleOnBoard();
		this.numPassengers = voyage.getNumPassengers();
		this.cones = voyage.getCones();
		this.vesselDepth = voyage.getDepth();
		this.vesselHeight = voyage.getHeight();
		this.departureId = voyage.getLocDeparture().getRemoteId();
		this.destinationId = voyage.getLocDestination().getRemoteId();
		this.authorityId = voyage.getAuthorityRemoteId();
		
		// A fresh list keeps the getGoods order, and a voyage without goods yields an empty list,
		// not null.
		cargo = new ArrayList<Cargo>();
		for (Goods goods : voyage.getGoods()) {
			cargo.add(new Cargo(goods));
		}
	}
	
	/**
	 * Named for the remote id but returns authorityId, which has no setter here and is filled only
	 * by the Voyage constructor or deserialization.
	 */
	public int getAuthorityRemoteId() {
		return authorityId;
	}

	public int getVesselId() {
		return vesselId;
	}
	
	public int getNumPeopleOnBoard() {
		return numPeopleOnBoard;
	}

	public int getNumPassengers() {
		return numPassengers;
	}

	public String getCones() {
		return cones;
	}

	public double getVesselDepth() {
		return vesselDepth;
	}

	public double getVesselHeight() {
		return vesselHeight;
	}

	public int getDepartureId() {
		return departureId;
	}

	public int getDestinationId() {
		return destinationId;
	}

	public List<Cargo> getCargo() {
		return cargo;
	}

	public void setVesselId(int vesselId) {
		this.vesselId = vesselId;
	}
	
	public void setNumPeopleOnBoard(int numPeopleOnBoard) {
		this.numPeopleOnBoard = numPeopleOnBoard;
	}


	public void setNumPassengers(int numPassengers) {
		this.numPassengers = numPassengers;
	}


	public void setCones(String cones) {
		this.cones = cones;
	}


	public void setVesselDepth(double vesselDepth) {
		this.vesselDepth = vesselDepth;
	}


	public void setVesselHeight(double vesselHeight) {
		this.vesselHeight = vesselHeight;
	}

	public void setDepartureId(int departureId) {
		this.departureId = departureId;
	}


	public void setDestinationId(int destinationId) {
		this.destinationId = destinationId;
	}


	public void setCargo(List<Cargo> cargo) {
		this.cargo = cargo;
	}
}
