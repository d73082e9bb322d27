package com.priveria.allbackup.app;

import java.io.BufferedReader;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;

/**
 * Singleton that runs commands in a superuser shell.
 */
public final class RootShell {
	/* Shell variables */
	private Process process;
	private DataOutputStream stdin;
	private DataInputStream stdout;

	/** Result message names */
	public static final String RESULT_MESSAGES[] = { "Failure", "Success",
			"Permission denied", "not allowed to su" };

	/** The singleton instance. */
	private static RootShell instance = null;

	/**
	 * This is singleton class
	 * */
	private RootShell() {
	}

	/**
	 * Gets an object instance.
	 * 
	 * @return A Shell instance.
	 */
	public static synchronized RootShell getInstance() {
		if (null == RootShell.instance) {
			RootShell.instance = new RootShell();
		}
		return RootShell.instance;
	}

	/**
	 * Close shell
	 * */
	public static synchronized void close() {
		// getInstance creates the instance if none exists yet.
		final RootShell shell = getInstance();
		try {
			if (shell.stdin != null) {
				shell.stdin.writeBytes("exit\n");
				shell.stdin.flush();
				shell.stdin.close();
				shell.stdout.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			// The fields are cleared even after a failure, so the next getStdout starts a new su
			// process.
			shell.stdin = null;
			shell.stdout = null;
			
			if (shell.process != null) {
				shell.process.destroy();
				shell.process = null;
			}
		}
	}

	/**
	 * Executes the first two commands (one-by-one) in the shell. Call to the
	 * method blocks thread.
	 * 
	 * @param command
	 *            List of commands
	 * @return 0 when done, -1 if shell is closed, 255 on an error.
	 */
	public final int execute(String ... command ) {
		// The result stays -1 only when no shell is open.
		int exitCode = -1;
		
		if (stdin != null) {
			final ShellState status = new ShellState();
			status.exitCode = 255;
			status.finished = false;
			
			try {
				// Exactly the first two commands are sent. Fewer than two throws inside the try
				// and returns 255.
				for (int i = 0; i < 2; i++) {
					stdin.writeBytes(command[i] + "\n");
				}
				// The echoed marker tells the read loop that both commands are done.
				stdin.writeBytes("echo finish\n");
				stdin.flush();

				BufferedReader localBufferedReader = new BufferedReader(new InputStreamReader(stdout));
				String line;
				
				while (true) {
					// stderr is merged into stdout, so output and errors are read and skipped
					// until the marker. End of stream before it (su denied or the shell died)
					// leaves the code at 255.
					line = localBufferedReader.readLine();
					if (line == null)
						break;
					if (line.equals("finish")) {
						status.exitCode = 0;
						break;
					}
				}
				
			} catch (NumberFormatException e) {
				e.printStackTrace();
				status.exitCode = -1;
			} catch (IOException e) {
				e.printStackTrace();
				status.exitCode = 255;
			} catch (Exception e) {
				status.exitCode = 255;
				e.printStackTrace();
			}
			
			exitCode = status.exitCode;
		}
		return exitCode;
	}

	/**
	 * Starts su on first use or after close. Returns null if the process can't start.
	 */
	public final DataInputStream getStdout() {
		if (stdin == null || stdout == null) {
			try {
				final ProcessBuilder builder = new ProcessBuilder();
				builder.command("su");
				builder.redirectErrorStream(true);
				process = builder.start();
				
				stdin = new DataOutputStream(process.getOutputStream());
				stdout = new DataInputStream(process.getInputStream());
			} catch (IOException e) {
				e.printStackTrace();
				return null;
			}
		}

		return stdout;
	}
}
