package com.dorvador;

/**
 * Two values kept together, read back with getVal1 and getVal2.
 */
public class Couple<A, B> {

	private A val1;
	private B val2;

	public Couple(A val1, B val2) {
		this.val1 = val1;
		this.val2 = val2;
	}

	public A getVal1() {
		return val1;
	}

	public B getVal2() {
		return val2;
	}
}
