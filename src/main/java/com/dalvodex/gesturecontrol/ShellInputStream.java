/*
 * Exposes the standard output of a su shell as an InputStream. start launches the shell and sends
 * the stored command, optionally followed by an echo of ---. read then pulls raw bytes from the
 * shell's output, and writeCommand sends further commands, each followed by that marker. start
 * must run first, since the streams and process are null until then. kill runs killall on the
 * gmdgetevent binary in the app files directory as an AsyncTask and waits for it to finish, only
 * logging any failure.
 */
package com.dalvodex.gesturecontrol;

import android.content.Context;
import android.os.AsyncTask;

import com.dalvodex.gesturecontrol.util.ProcessUtil;

import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class ShellInputStream extends InputStream {

	private Process process;
	private DataOutputStream STDIN;
	private InputStream STDOUT;
	private String command;

	public ShellInputStream(String command) {
		this.command = command;
	}
	
	public static void kill(final Context context) {
		AsyncTask<Void, Void, Void> c = new AsyncTask<Void, Void, Void>() {
			@Override
			protected Void doInBackground(Void... params) {
				String command = context.getFilesDir()
						.getAbsolutePath() + "/gmdgetevent";

				ProcessUtil.killall(context, command);
				return null;
			}
		}.execute();
		
		try {
			c.get();
		} catch(Exception e) {
			SLF.e("ShellInputStream.kill", e);
		}
	}
	
	public int read() throws IOException {
		return STDOUT.read();
	}

	public void start(boolean isEcho) throws IOException {
		Runtime runtime = Runtime.getRuntime();
		process = runtime.exec("su");

		STDIN = new DataOutputStream(process.getOutputStream());
		STDOUT = process.getInputStream();

		// The newline makes the shell run the line.
		STDIN.writeBytes(command + "\n");
		STDIN.flush();
		SLF.raw("ShellInputStream.writeCommand: " + command);
		if (isEcho) {
			// The shell prints --- after the command's output, so a reader of this stream can find
			// where that output ends.
			STDIN.writeBytes("echo ---\n");
			STDIN.flush();
			SLF.raw("ShellInputStream.writeCommand: echo ---");
		}
	}

	/**
	 * Closes the shell's streams and ends the shell. Failures are only logged.
	 */
	@Override
	public void close() {
		try {
			if (process != null) {
				STDIN.close();
				STDOUT.close();
				process.destroy();
			}
		} catch (IOException e) {
			SLF.e("ShellInputStream.close", e);
		}
	}

	public void writeCommand(String command) throws IOException {
		SLF.raw("ShellInputStream.writeCommand: " + command);
		STDIN.writeBytes(command + "\n");
		STDIN.flush();
		
		STDIN.writeBytes("echo ---\n");
		STDIN.flush();
	}
}
