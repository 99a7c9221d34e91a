package com.zentaria.util.classes;

import com.zentaria.util.exceptions.FlException;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.concurrent.TimeUnit;

/**
 * Runs a started external process, handing each line that it writes to standard output or
 * standard error to an OutputHandler.
 */
public class ProcessRunner {

	/** Receives the lines that the process writes. */
	public interface OutputHandler {
		void out(String line);

		void err(String line);
	}

	private final Process process;
	private final Thread outReader;
	private final Thread errReader;

	public ProcessRunner(Process process, OutputHandler handler) {
		this.process = process;
		outReader = startReader(process.getInputStream(), handler, false);
		errReader = startReader(process.getErrorStream(), handler, true);
	}

	/** Gives the process an empty standard input, so that it never waits for input. */
	public static void prepare(ProcessBuilder builder) {
		builder.redirectInput(new File(File.separatorChar == '\\' ? "NUL" : "/dev/null"));
	}

	private static Thread startReader(final InputStream in, final OutputHandler handler, final boolean err) {
		Thread t = new Thread(new Runnable() {
			@Override
			public void run() {
				try (BufferedReader r = new BufferedReader(new InputStreamReader(in))) {
					for (String line = r.readLine(); line != null; line = r.readLine()) {
						if (err)
							handler.err(line);
						else
							handler.out(line);
					}
				} catch (IOException e) {
					// the process closed its stream
				}
			}
		});
		t.setDaemon(true);
		t.start();
		return t;
	}

	/**
	 * Waits at most ms milliseconds for the process to end and its output to be read.
	 *
	 * @return the exit value of the process
	 * @throws FlException when the process is still running; it is then destroyed
	 */
	public int waitFor(long ms) throws InterruptedException {
		if (!process.waitFor(ms, TimeUnit.MILLISECONDS)) {
			process.destroyForcibly();
			throw new FlException("Process_timed_out");
		}
		outReader.join();
		errReader.join();
		return process.exitValue();
	}
}
