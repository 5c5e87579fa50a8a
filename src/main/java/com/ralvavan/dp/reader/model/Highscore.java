/*
 * Holds a player's name and score, sorts higher scores first, and converts to a Gson JsonObject
 * with "name" and "score" properties.
 */
package com.ralvavan.dp.reader.model;

import com.google.gson.JsonObject;

public class Highscore implements Comparable<Highscore> {

	/** Highscore : Name of the player */
	private String _name;
	/** Highscore : Score of the player */
	private long _score;
	
	public Highscore() {
	
	}
	
	public Highscore(String name, long score) {
		_name = name;
		_score = score;
	}
	
	public String getName() {
		return _name;
	}
	
	public void setName(String name) {
		_name = name;
	}
	
	public long getScore() {
		return _score;
	}
	
	public void setScore(long score) {
		_score = score;
	}
	
	public int compareTo(Highscore highscore) {
		// Compares the other score against this one, reversing natural order, so sorting puts the
		// highest score first; equal scores give 0.
		return Long.valueOf(highscore.getScore()).compareTo(_score);
	}
	
	public JsonObject toJson(){
		JsonObject json = new JsonObject();
		json.addProperty("name", _name);
		json.addProperty("score", Long.valueOf(_score));
		return json;
	}
	
}
