/*
 * Holds four questionnaire answers: location, speed and satisfaction as integer choices, plus a
 * self-reported speed as a double, all starting at zero. toString builds a labeled one-line
 * summary of them.
 */
package com.priralia.kyago;

public class Questionnaire {
	private int _location = 0;
	public int getLocation() {
		return _location;
	}

	public int getSpeed() {
		return _speed;
	}

	public double getSpeedOther() {
		return _speedOther;
	}

	public int getSatisfaction() {
		return _satisfaction;
	}

	public void setLocation(int val) {
		_location = val;
	}

	public void setSpeed(int val) {
		_speed = val;
	}

	public void setSpeedOther(double val) {
		_speedOther = val;
	}

	public void setSatisfaction(int val) {
		_satisfaction = val;
	}

	private int _speed = 0;
	private double _speedOther = 0.0;
	private int _satisfaction = 0;
	
	public String toString(){
		return "Standort:" + String.valueOf(_location) + ", Geschwindigkeit:" + String.valueOf(_speed) + ", Zufriedenheit" +  String.valueOf(_satisfaction) + ", Geschwindigkeit (selber)" +String.valueOf(_speedOther) ;
	}
}
