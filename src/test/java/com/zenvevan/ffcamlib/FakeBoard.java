/*
 * Stands in for the board on a fixed local port. An accept thread hands each connection to its own
 * thread, which greets, reads exactly 33 bytes into request, sends the given reply and only then
 * sets requester. A test that sees requester set therefore knows the reply has gone out. Closing
 * the server ends the accept loop, and closing the kept sockets ends any pending read.
 */
package com.zenvevan.ffcamlib;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** The board's firmware port on 127.0.0.1:9999: greets each connection, answers the 33-byte request. */
class FakeBoard implements AutoCloseable {
	private final ServerSocket server = new ServerSocket();
	/**
	 * Copy-on-write, because the accept thread adds to the list while tests count and close the
	 * sockets.
	 */
	private final List<Socket> sockets = new CopyOnWriteArrayList<Socket>();
	volatile byte[] request;
	volatile Socket requester;

	FakeBoard(final byte[] reply) throws IOException {
		// Address reuse lets the next test bind the same port right after this one closes.
		server.setReuseAddress(true);
		server.bind(new InetSocketAddress("127.0.0.1", 9999));
		new Thread(() -> {
			try {
				while (true) {
					Socket s = server.accept();
					sockets.add(s);
					new Thread(() -> serve(s, reply)).start();
				}
			} catch (IOException e) {
				// closed
			}
		}).start();
	}

	private void serve(Socket s, byte[] reply) {
		try {
			s.getOutputStream().write("hello".getBytes());
			byte[] req = new byte[33];
			new DataInputStream(s.getInputStream()).readFully(req);
			request = req;
			send(s, reply);
			requester = s;
		} catch (IOException e) {
			// closed
		}
	}

	static void send(Socket s, byte[] bytes) throws IOException {
		OutputStream out = s.getOutputStream();
		out.write(bytes);
		out.flush();
	}

	int connections() {
		return sockets.size();
	}

	/** A firmware-type reply (command 5): error code, cpu id, pix byte. */
	static byte[] reply(int error, int cpu, int pix) {
		return new byte[] { 'C', 'm', 'd', 0, 1, 0, 12, 0, 5, 1, 9, 0, 0, 0, 0, 0,
				(byte) error, (byte) cpu, (byte) pix, 0, 0 };
	}

	@Override
	public void close() throws IOException {
		server.close();
		for (Socket s : sockets)
			s.close();
	}
}
