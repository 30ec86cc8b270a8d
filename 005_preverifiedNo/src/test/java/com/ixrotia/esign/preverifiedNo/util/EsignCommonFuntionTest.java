/*
 * Tests EsignCommonFuntion's coordinates list and its two time stamps, and checks that
 * EsignServiceForHashReqXml builds the request XML correctly when two calls overlap. The last test
 * swaps System.out so the first call stops inside its first println. The second call then has to
 * wait for it before both results are compared with an uncontended run.
 */
package com.ixrotia.esign.preverifiedNo.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.PrintStream;
import java.time.LocalDateTime;
import java.time.temporal.ChronoUnit;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.FutureTask;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.jupiter.api.Test;

import com.ixrotia.esign.preverifiedNo.service.EsignServiceForHashReqXml;

class EsignCommonFuntionTest {
	private final EsignCommonFuntion functions = new EsignCommonFuntion();

	@Test
	void coordinatesListTakesZeroBasedPages() {
		// The arguments are pages, x, y, heights, widths and then the page count. The output shows
		// width by height, so height 40 and width 150 print as 150x40, and pages 1 and 2 print as
		// 0 and 1.
		assertEquals("[page 0 at (100, 50) 150x40, page 1 at (300, 80) 160x30]",
				String.valueOf(functions.prepareCoordinatesList(List.of(1, 2), List.of(100, 300), List.of(50, 80),
						List.of(40, 30), List.of(150, 160), 2)));
	}

	@Test
	void unevenListsOrPageOutsideDocumentGiveNull() {
		// Lists of different lengths give null, and so does a page outside 1..page count, here 3
		// or 0 for a 2-page document.
		assertNull(functions.prepareCoordinatesList(List.of(1, 2), List.of(100), List.of(50), List.of(40),
				List.of(150), 2));
		assertNull(functions.prepareCoordinatesList(List.of(1), List.of(100), List.of(50), List.of(40, 1),
				List.of(150), 2));
		assertNull(functions.prepareCoordinatesList(List.of(3), List.of(100), List.of(50), List.of(40),
				List.of(150), 2));
		assertNull(functions.prepareCoordinatesList(List.of(0), List.of(100), List.of(50), List.of(40),
				List.of(150), 2));
	}

	@Test
	void timeStampsAreAllFiftyFiveSecondsBack() throws Exception {
		while (LocalDateTime.now().getSecond() >= 54) // from second 55 on, a shift of the seconds alone looks right
			Thread.sleep(100);
		// before is truncated because the stamps carry whole seconds. after is not truncated, so
		// the window covers the time both calls take.
		LocalDateTime before = LocalDateTime.now().truncatedTo(ChronoUnit.SECONDS);
		List<String> stamps = List.of(EsignCommonFuntion.generateTimeStamp(), EsignCommonFuntion.generateTimeStampForLog());
		LocalDateTime after = LocalDateTime.now();
		for (String stamp : stamps) {
			// The first six digit runs are read as year, month, day, hour, minute and second,
			// whatever separators each format uses.
			Matcher m = Pattern.compile("\\d+").matcher(stamp);
			int[] f = new int[6];
			for (int i = 0; i < 6 && m.find(); i++)
				f[i] = Integer.parseInt(m.group());
			// Adding the 55 seconds back must land inside the window from before to after.
			LocalDateTime at = LocalDateTime.of(f[0], f[1], f[2], f[3], f[4], f[5]).plusSeconds(55);
			assertTrue(!at.isBefore(before) && !at.isAfter(after), stamp + " is not 55 s before " + before);
		}
	}

	@Test
	void concurrentRequestsEachKeepTheirOwnHash() throws Exception {
		EsignServiceForHashReqXml service = new EsignServiceForHashReqXml();
		String hash = "0123456789abcdef".repeat(4);
		// This is the reference result, built with no other call running.
		String alone = service.geteSignRequestXmlUsingHash("t", hash, "n", "m", "c", "none", "pw", "a", null, null);
		FutureTask<String> first = new FutureTask<>(() -> service.geteSignRequestXmlUsingHash("t", hash, "n", "m",
				"c", "none", "pw", "a", null, null));
		FutureTask<String> second = new FutureTask<>(() -> service.geteSignRequestXmlUsingHash("t",
				"fedcba9876543210".repeat(4), "n", "m", "c", "none", "pw", "a", null, null));
		Thread a = new Thread(first), b = new Thread(second);
		CountDownLatch inFirst = new CountDownLatch(1), release = new CountDownLatch(1);
		PrintStream out = System.out;
		// the first request pauses at its first line of output, inside its synchronized block
		System.setOut(new PrintStream(out) {
			@Override
			public void println(String x) {
				if (Thread.currentThread() == a && inFirst.getCount() > 0) {
					inFirst.countDown();
					try {
						release.await();
					} catch (InterruptedException e) {
						Thread.currentThread().interrupt();
					}
				}
				super.println(x);
			}
		});
		try {
			a.start();
			inFirst.await();
			b.start();
			// Thread b shows BLOCKED once it is waiting for the monitor that a holds.
			while (b.getState() != Thread.State.BLOCKED)
				Thread.sleep(1);
			release.countDown();
			// The first call must give the same XML as the uncontended call even though the second
			// call ran with another hash meanwhile.
			assertEquals(alone, first.get());
			assertEquals(alone, second.get());
		} finally {
			// System.out is restored even when an assertion or get() fails.
			System.setOut(out);
		}
	}
}
