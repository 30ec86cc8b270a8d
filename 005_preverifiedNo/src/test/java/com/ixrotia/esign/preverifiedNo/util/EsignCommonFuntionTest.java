package com.ixrotia.esign.preverifiedNo.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.util.List;

import org.junit.jupiter.api.Test;

class EsignCommonFuntionTest {
	private final EsignCommonFuntion functions = new EsignCommonFuntion();

	@Test
	void coordinatesListTakesZeroBasedPages() {
		assertEquals("[page 0 at (100, 50) 150x40, page 1 at (300, 80) 160x30]",
				String.valueOf(functions.prepareCoordinatesList(List.of(1, 2), List.of(100, 300), List.of(50, 80),
						List.of(40, 30), List.of(150, 160), 2)));
	}

	@Test
	void unevenListsOrPageOutsideDocumentGiveNull() {
		assertNull(functions.prepareCoordinatesList(List.of(1, 2), List.of(100), List.of(50), List.of(40),
				List.of(150), 2));
		assertNull(functions.prepareCoordinatesList(List.of(1), List.of(100), List.of(50), List.of(40, 1),
				List.of(150), 2));
		assertNull(functions.prepareCoordinatesList(List.of(3), List.of(100), List.of(50), List.of(40),
				List.of(150), 2));
		assertNull(functions.prepareCoordinatesList(List.of(0), List.of(100), List.of(50), List.of(40),
				List.of(150), 2));
	}
}
