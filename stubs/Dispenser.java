// Stand-in for the WiFi token dispenser, a device that is not rebuilt here. It listens on
// 127.0.0.1, answers each connection with "OK" and CR LF, prints each line it receives and keeps
// it, line ending included, for the tests. Closing it resets its connections.
// Run on its own: java stubs/Dispenser.java [port]
package stubs;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class Dispenser implements AutoCloseable
{
	public final List<String> lines = new CopyOnWriteArrayList<>();
	private final List<Socket> clients = new CopyOnWriteArrayList<>();
	private final List<Thread> serving = new CopyOnWriteArrayList<>();
	private final ServerSocket server;

	// port 0 takes a free one
	public Dispenser(int port) throws IOException
	{
		server = new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
		new Thread(this::accept).start();
	}

	public int port()
	{
		return server.getLocalPort();
	}

	private void accept()
	{
		try
		{
			while (true)
			{
				Socket client = server.accept();
				client.setSoLinger(true, 0);
				clients.add(client);
				Thread thread = new Thread(() -> serve(client));
				serving.add(thread);
				thread.start();
			}
		}
		catch (IOException closed)
		{
		}
	}

	private void serve(Socket client)
	{
		try (client; InputStream in = client.getInputStream())
		{
			client.getOutputStream().write("OK\r\n".getBytes(StandardCharsets.US_ASCII));
			ByteArrayOutputStream line = new ByteArrayOutputStream();
			for (int c; (c = in.read()) != -1; )
			{
				line.write(c);
				if (c == '\n')
				{
					String text = line.toString(StandardCharsets.UTF_8);
					System.out.println("dispenser received: " + text.trim());
					lines.add(text);
					line.reset();
				}
			}
		}
		catch (IOException e)
		{
			System.out.println(e);
		}
	}

	@Override
	public void close() throws IOException, InterruptedException
	{
		server.close();
		for (Socket client : clients)
			client.close();
		// A socket that a thread is reading is only let go, and reset, once that thread wakes.
		for (Thread thread : serving)
			thread.join();
	}

	public static void main(String[] args) throws IOException
	{
		Dispenser dispenser = new Dispenser(args.length > 0 ? Integer.parseInt(args[0]) : 1234);
		System.out.println("dispenser listening on 127.0.0.1:" + dispenser.port());
	}
}
