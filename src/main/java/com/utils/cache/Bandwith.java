/*
 * Holds a bandwidth share kept between 0.0 and 1.0. Any value set outside that range becomes 0.5.
 */
package com.utils.cache;

public class Bandwith{
	
	private double	bandwith;
	
	public Bandwith(){
		bandwith = 0.0D;
	}

	public double getBandwith() {
		return bandwith;
	}

	public void setBandwith(double bandwith) {
		if(bandwith < 0.0D || bandwith > 1.0D)
			this.bandwith = 0.5D;
		else
			this.bandwith = bandwith;
		
	}
}
