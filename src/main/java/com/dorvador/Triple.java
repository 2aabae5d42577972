package com.dorvador;

/**
 * Three values kept together, read back with getVal1, getVal2 and getVal3.
 */
public class Triple<A, B, C> {

	private A val1;
	private B val2;
	private C val3;

	public Triple(A val1, B val2, C val3) {
		this.val1 = val1;
		this.val2 = val2;
		this.val3 = val3;
	}

	public A getVal1() {
		return val1;
	}

	public B getVal2() {
		return val2;
	}

	public C getVal3() {
		return val3;
	}
}
