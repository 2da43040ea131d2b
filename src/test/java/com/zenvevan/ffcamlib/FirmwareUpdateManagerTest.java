/*
 * Runs FirmwareUpdateManager against FakeBoard on 127.0.0.1. Once the socket reports state 1, the
 * manager sends the firmware-type request, and each board id it reports is collected as cpu/pix.
 * One test pins the exact request and the resulting id. The other shows that an error reply yields
 * no id and no second connection, that a reply split over two writes still yields one id, and that
 * the board hanging up adds nothing.
 */
package com.zenvevan.ffcamlib;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import com.renberio.mjxh.TestSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

@RunWith(RobolectricTestRunner.class)
public class FirmwareUpdateManagerTest {

	/**
	 * Written from the manager's callback thread and read by the test thread.
	 */
	private final List<String> ids = new CopyOnWriteArrayList<String>();

	private FirmwareUpdateManager manager() {
		final FirmwareUpdateManager m = new FirmwareUpdateManager(RuntimeEnvironment.getApplication(), "127.0.0.1");
		m.mGetBordId = (cpu, pix) -> ids.add(cpu + "/" + pix);
		m.setOnSocketConnectListener(state -> {
			if (state == 1)
				m.startUpDate();
		});
		return m;
	}

	@Test
	public void requestsFirmwareTypeAndHandsOnBoardId() throws Exception {
		try (FakeBoard board = new FakeBoard(FakeBoard.reply(0, 7, 0x12))) {
			FirmwareUpdateManager m = manager();
			TestSupport.until("the board id", () -> !ids.isEmpty());
			m.closeUpDate();
			assertArrayEquals(new byte[] { 'C', 'm', 'd', 0, 1, 0, 24, 0, 5, 1, 9, 0, 0, 0, 0, 0,
					0, 0, 0, 0, 0, 0, 0, 0, (byte) 0xfb, (byte) 0xff, (byte) 0xff, (byte) 0xff, 0, 0, 0, 0, 0x34 },
					board.request);
			assertEquals("[7/2]", ids.toString());
		}
	}

	@Test
	public void oneConnectionErrorReplyIgnoredSplitReplyJoinedHangUpEndsReading() throws Exception {
		try (FakeBoard board = new FakeBoard(FakeBoard.reply(1, 7, 1))) {
			FirmwareUpdateManager m = manager();
			try {
				TestSupport.until("the reply", () -> board.requester != null);
				TestSupport.waitUpTo(300, () -> !ids.isEmpty());
				// An error code of 1 in the reply gives no id within 300 ms.
				assertEquals("[]", ids.toString());
				assertEquals(1, board.connections());
				byte[] reply = FakeBoard.reply(0, 3, 1);
				FakeBoard.send(board.requester, Arrays.copyOf(reply, 4));
				Thread.sleep(100);
				FakeBoard.send(board.requester, Arrays.copyOfRange(reply, 4, reply.length));
				TestSupport.until("the board id", () -> !ids.isEmpty());
				board.close();
				// After the hang-up, no further id arrives within 300 ms.
				TestSupport.waitUpTo(300, () -> ids.size() > 1);
				assertEquals("[3/1]", ids.toString());
			} finally {
				m.closeUpDate();
			}
		}
	}
}
