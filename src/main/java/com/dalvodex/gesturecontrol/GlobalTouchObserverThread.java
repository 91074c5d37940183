/*
 * Runs the gesture input loop on its own thread. It launches the native gmdgetevent reader through
 * ShellInputStream, first with -p so TouchParserFactory can read the device list and leave a
 * parser in TouchParserContext. It then launches the reader again on the detected multitouch
 * device file, plus the spen file if there is one. Each output line goes to the touch parser or
 * the spen parser according to its device id. Failed cycles are retried, and too many of them stop
 * the loop with an alert.
 */
package com.dalvodex.gesturecontrol;

import android.content.Context;
import android.view.View;

import com.dalvodex.gesturecontrol.parser.AbstractEventParser;
import com.dalvodex.gesturecontrol.parser.SimpleSpenEventParser;
import com.dalvodex.gesturecontrol.parser.TouchParserContext;
import com.dalvodex.gesturecontrol.parser.TouchParserFactory;
import com.dalvodex.gesturecontrol.util.ProcessUtil;
import com.dalvodex.gesturecontrol.util.SystemBarUtil;
import com.dalvodex.gesturecontrol.util.VersionUtil;
import com.dalvodex.gesturecontrol.util.Watchdog;

import java.io.DataInputStream;
import java.io.EOFException;

public class GlobalTouchObserverThread extends Thread {

	private final Context context;
	private View.OnTouchListener listener = null;

	/**
	 * Static and volatile so quit(Context) can stop whichever thread is running without a
	 * reference to it; isRunning reports this shared flag, not this thread's own state.
	 */
	private static volatile boolean quit = false;

	/**
	 * End time of the previous cycle, set after every cycle whether or not it failed; it decides
	 * whether failCounter is cleared.
	 */
	private long lastFailureTimestamp;

	public GlobalTouchObserverThread(final Context context) {
		setName("GlobalTouchObserverThread");
		this.context = context.getApplicationContext();
	}

	public static void quit(final Context context) {
		SLF.v("quitObserving");
		// The flag is checked only between lines, so the shell reader is killed as well.
		quit = true;
        ShellInputStream.kill(context);
	}

	public boolean isRunning() {
		return !quit;
	}

	@Override
	public void run() {

		// Cleared on entry because the flag is static, and an earlier quit() leaves it true.
		quit = false;

		Watchdog.clear();
		Watchdog.append("Event thread started");

		AbstractEventParser eventParser;
		if (!VersionUtil.isFullVersion(context) || VersionUtil.isRegisteredWithKey(context)) {
			VersionUtil.checkRegistration(context);
		}

		// The factory captures the listener here, so setListener must be called before start().
		TouchParserFactory factory = new TouchParserFactory(context, this.listener);
		eventParser = null;

		SLF.v("Started GlobalTouchObserverThread run.");

		int failCounter = 0;
		int retryCounter = 0;

		// The reader binary lives in the app files directory and is wrapped in runcon when an
		// SELinux context is reported.
		String eventCmd = context.getFilesDir().getAbsolutePath() + "/gmdgetevent";
		if (VersionUtil.getSELinuxContext() != null) {
			eventCmd = "runcon " + VersionUtil.getSELinuxContext() + " " + eventCmd;
		}

		// Created once, on the first cycle in which a spen device file is known.
		AbstractEventParser spenEventParser = null;

		try {
			TouchParserContext.reset();

			while (!quit) {
				SLF.v("Started GlobalTouchObserverThread cycle.");

				ShellInputStream nativeEventStream = null;
				DataInputStream in = null;

				try {
					try {
	                    // Any reader left from an earlier cycle is killed before a new one is
	                    // launched.
	                    ShellInputStream.kill(context);

						// need to relaunch getevent
						if (TouchParserContext.getDetectedMultitouchDeviceFile() != null && eventParser != null) {
							// When a parser already exists, after an EOF or a failure, the reader
							// is relaunched straight on the known files and device listing is
							// skipped.
							String eventParams = TouchParserContext.getDetectedMultitouchDeviceFile();

							if(TouchParserContext.getSpenFile() != null) {
								eventParams += " " + TouchParserContext.getSpenFile();
							}

							nativeEventStream = new ShellInputStream(eventCmd + " " + eventParams);
							nativeEventStream.start(true);
						} else { // first run and no parser
							// RELAUNCH getevent and read available devices list
							TouchParserContext.reset();

							// The output of this listing run is what factory.parseDevices reads
							// below.
							nativeEventStream = new ShellInputStream(eventCmd + " -p");
							nativeEventStream.start(true);

						}
					} catch (Exception e) {
						// the native event reader could not be started
						SLF.e("Could not open NativeEventStream", e);

						// Retries every 200 ms and gives up on the 100th failed launch, about 20
						// seconds in; continue still runs the finally block.
						Thread.sleep(200);

						retryCounter++;
						if (retryCounter < 100) {
							continue;
						}

						UIHandler.showLongToast(this.context, "Could not get ROOT access.\nGesture Control service stopped.");
						BackgroundService.stop(context);
						break;
					}
					// Reset only after a successful launch, so the limit counts consecutive failed
					// launches.
					retryCounter = 0;
					in = new DataInputStream(nativeEventStream);

					if(null == eventParser) {
						// read input stream for device information
						boolean singleTouchDevice = factory.parseDevices(in);

						// parseDevices leaves its choice in TouchParserContext; null counts as a
						// failure and the next cycle lists devices again.
						eventParser = TouchParserContext.getParser();
						if (null == eventParser) {
							failCounter++;
						} else {
							// parser found, switch the native event stream to the detected device

							SLF.d("Parser created: " + TouchParserContext.getDetectedMultitouchDevice() + " (" + eventParser.getParserName() + ")");
							TouchParserContext.setFinishedListingDevices(true);

							String eventParams = TouchParserContext.getDetectedMultitouchDeviceFile();

							if(TouchParserContext.getSpenFile() != null) {
								eventParams += " " + TouchParserContext.getSpenFile();
							}

							// A single-touch device gets the new command written into the running
							// shell; otherwise the listing reader is killed, a new one is started
							// on the detected files, and in is rebuilt around it.
							if (singleTouchDevice) {

								nativeEventStream.writeCommand(eventCmd + " " + eventParams);
							} else {
                                ShellInputStream.kill(context);
								nativeEventStream.close();

								nativeEventStream = new ShellInputStream(eventCmd + " " + eventParams);

								nativeEventStream.start(true);

								in = new DataInputStream(nativeEventStream);
							}
						}
					} else {
						SLF.d("Parser pre-created: " + TouchParserContext.getDetectedMultitouchDevice() + " (" + eventParser.getParserName() + ")");

					}

					if (null != eventParser) {

						SLF.d("Staring event stream...");

						if(null != TouchParserContext.getSpenFile() && null == spenEventParser) {
							spenEventParser = new SimpleSpenEventParser(context, this.listener);
						}

						while (null != eventParser && !quit) {
								try {
									String line = in.readLine();
									SLF.raw("raw: ", line);

									if (line == null) {
										SLF.d("raw: null !!!!!!!!!!!!");
										// End of stream becomes an EOFException, so the outer
										// handler counts it and relaunches the reader.
										throw new EOFException();
									}
									// In a line such as "1 v", the first character is the device
									// id and the second is skipped; "1" is routed to the touch
									// parser and any other id to the spen parser. A line shorter
									// than two characters throws from substring and ends the cycle
									// through the Throwable handler.
									final String deviceId = line.substring(0, 1);
									final String value = line.substring(2);
									if (deviceId.equals("1")) {
										eventParser.parse(value);
									} else {
										if (null != spenEventParser) {
											spenEventParser.parse(value);
										}
									}
								} catch(NumberFormatException e) {
									// A bad number or index in one line is logged and only that
									// line is dropped.
									SLF.e("GlobalTouchObserver", e);
								} catch(ArrayIndexOutOfBoundsException e) {
									SLF.e("GlobalTouchObserver", e);
								}
						}

					} else {

						SLF.d("No parser. Retry...");
					}

				} catch(EOFException e) {
					SLF.e("GlobalTouchObserver", e);
					failCounter++;
					try {
						Thread.sleep(500);
					} catch (InterruptedException e1) {
					}
				} catch(Throwable e) {
					SLF.e("GlobalTouchObserver", e);
					failCounter++;
					try {
						Thread.sleep(500);
					} catch (InterruptedException e1) {
					}
				} finally {
					// Runs on continue and break too, so no reader outlives its cycle.
					if (nativeEventStream != null) {
                        ShellInputStream.kill(context);
						nativeEventStream.close();
					}

					long currentTime = System.currentTimeMillis();
					// failCounter is cleared only if more than 300000 ms passed since the previous
					// cycle ended; with failures 500 ms apart the count keeps growing, and the
					// 61st stops the loop.
					if ((currentTime - 300000) > lastFailureTimestamp) {
						failCounter = 0;
					}

					lastFailureTimestamp = currentTime;

					if (failCounter > 60)  {
						// parser not found!
						TouchParserContext.setFinishedListingDevices(true);

						// With no detected device, the unsupported-device string is shown, in its
						// spen form when spen mode is on; otherwise the detected device name is
						// shown.
						if(null == TouchParserContext.getDetectedMultitouchDevice()) {
							UIHandler.showAlert(this.context, context.getString(VersionUtil.isSpenMode(this.context)? R.string.unsuported_device_spen : R.string.unsuported_device));
						} else {
							UIHandler.showAlert(this.context, "未能检测到触摸设备: " + TouchParserContext.getDetectedMultitouchDevice());
						}

						quit = true;
					}

					SLF.v("Cycle finished.");
				}
			}
		} finally {
	        // Runs however the loop ends, including on an uncaught error; the background service
	        // is stopped afterwards.
	        SystemBarUtil.showSystemBar(this.context, false);

			// kill parser
			if (null != eventParser) {
				eventParser.shutdown(context);
			}
		}

		SLF.v("Quit thread. flag=", quit);

	    BackgroundService.stop(context);

	    ProcessUtil.destroy(context);

		Watchdog.append("Event thread stopped.");
	}

	/**
	 * Takes effect only for a later run(), because run() hands the listener to the factory and the
	 * spen parser when it starts.
	 */
	public void setListener(final View.OnTouchListener listener) {
		this.listener = listener;
	}
}
