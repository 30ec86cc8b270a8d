package example;

import java.util.List;

import com.ixrotia.esign.preverifiedNo.util.EsignCommonFuntion;

/**
 * Short example: two signature boxes, on pages 1 and 2 of a 2-page document, as the coordinates
 * list that the eSign request is built from.
 */
public class CoordinatesExample {
	public static void main(String[] args) {
		System.out.println(new EsignCommonFuntion().prepareCoordinatesList(List.of(1, 2), List.of(100, 300),
				List.of(50, 80), List.of(40, 40), List.of(150, 150), 2));
	}
}
