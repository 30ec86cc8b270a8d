package com.lorbezo.traceability.converters.pdf.sort;

/**
 * A pair of values: the key it starts from and the value found for it
 */
public class Couple<T> {

	private T key;
	private T value;

	public Couple(T key, T value) {
		this.key = key;
		this.value = value;
	}

	public T getValue() {
		return value;
	}
}
