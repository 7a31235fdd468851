/*
 * Background loop that keeps a SIP account registered. Each iteration waits out any pending delay
 * and blocks while paused. It then either re-registers through SIPProvider, also publishing
 * presence when IM is on, or sends a keep-alive, but only when a username and password are stored
 * and invalidSwitchIpAndPort() returns false. Other threads steer it through setDelay, pause,
 * resume, unpause and stopRegistration, which share volatile flags and this object's monitor with
 * run.
 */
package com.elvalio.itelmobiledialer.signalling;

import android.content.Context;
import android.content.SharedPreferences;

import com.elvalio.itelmobiledialer.service.DialerService;
import com.elvalio.itelmobiledialer.util.CallState;

import logging.core.Logger2;
import app.util.helpers.MiscHelpers;

public class SipRegistrationThread extends Thread
	{

	/**
	 * Each constructor increments this and keeps the new value as threadId; run quits once its
	 * threadId is below the counter, so constructing a newer thread retires older ones.
	 */
	private static int		threadCounter	= 0;
	private volatile boolean	running			= false;
	private volatile boolean	started			= false;
	private volatile boolean	paused			= true;
	/**
	 * A one-shot delay read by run. It is cleared only after a full sleep, so an interrupted sleep
	 * starts over with whatever value is set at that point.
	 */
	private int					pendingDelay	= 0;
	private long					lastRunTime		= 0L;
	private SharedPreferences	prefs			= null;

	private SIPProvider			provider;
	/**
	 * Starts at -1 so the first iteration counts as 0, which divides evenly by aliveCount and lets
	 * an unregistered account register at once.
	 */
	private int					attemptCount	= -1;

	private int					threadId		= 0;

	public SipRegistrationThread(SIPProvider provider, String name)
		{
			super (MiscHelpers.concatThree("SIPRegistration_", name, "_").append( ++threadCounter).toString());

			threadId = threadCounter;
			this.provider = provider;
			prefs = provider.service.getSharedPreferences("MobileDialer", Context.MODE_PRIVATE);
			Logger2.debug(MiscHelpers.newBuilderFrom("SIPRegistration ").append(getName()).append(" initialization done").toString());
		}

		/**
		 * Static, so it is shared by all instances; run resets it to 60 each time a thread starts.
		 */
		public static int			expirySeconds; 

		/***
		 * A convenience method to set the thread sleep delay before proceeding with the registration.
		 * If found running it calls interrupt method to break the sleep/wait state.
		 * 
		 * NOTE: This method is not thread safe.
		 * 
		 * @param delayInMilliSecond --
		 *            The delay in milli seconds to sleep which is used in run() method.
		 */
		public void setDelay(int delayInMilliSecond)
			{
				pendingDelay = delayInMilliSecond;
				if (running)
					{
						interrupt();
					}
			}

		public boolean isPaused()
			{
				return paused;
			}

		public boolean isRegistered()
			{
				return isAlive() && running && !paused;
			}

		public boolean isStarted()
			{
				return started;
			}

		public void pause()
			{
				Logger2.verbose("Pausing registration");
				paused = true;
			}

		public void resume()
			{
				Logger2.verbose("Resuming registration");
				paused = false;
				synchronized (this)
					{
						notify();
					}
			}

		public void stopRegistration()
			{

				// Does nothing before run has set running. Clearing paused and notifying wakes a
				// wait, interrupt breaks a sleep, and join then waits for the exit. Calling this
				// from the registration thread itself would block forever in join.
				if (running)
					{
						running = false;
						paused = false;
						synchronized (this)
							{
								notify();
							}

						interrupt();

						try
							{
								join();
								Logger2.info(getName() + " exited successully.");
							}
						catch (InterruptedException e)
							{
								Logger2.exception(e);
								Logger2.warn(getName() + " error ocured during exit");
							}
					}
			}

		public void unpause()
			{
				Logger2.verbose("unPausing registration");
				paused = false;
				synchronized (this)
					{
						notify();
					}
			}

		@Override
		public void run()
			{

			started = true;
			running = true;
			paused = false;
			expirySeconds = 60;		// by default expiry time is set to 60 seconds
			attemptCount = -1;

			Logger2.debug("started running %s ", getName());

				while (running)
					{

						if (pendingDelay > 0)
							{
								try
									{
										sleep(pendingDelay);
										pendingDelay = 0;
									}
								catch (InterruptedException e)
									{
										continue;
									}
							}

						if (paused)
							{
								Logger2.debug("pausing registration");
								synchronized (this)
									{
										try
											{
												wait();
											}
										catch (InterruptedException e)
											{
												Logger2.exception(e);
											}
									}
							}

						if (!running || threadId < threadCounter)
							{
								break;
							}

						try
							{

							// 200 ms when the extension is SDNS or DNS upload/download or linkType
							// is 106, provided the call is not at 183 progress; otherwise 500 ms.
							long sleepTime = (SipPacketSink.getInstance().getCurrentSignalingExtension().equalsIgnoreCase(ProtocolInfo.EXTENSION_SDNS_PROTOCOL) || SipPacketSink.getInstance().getCurrentSignalingExtension().equalsIgnoreCase(ProtocolInfo.EXTENSION_DNS_UPLOAD_DOWNLOAD) || DialerService.linkType == 106) && SIPProvider.callState != CallState._183_PROGRESS ? 200 : 500;

								// These convert times into iteration counts: at 500 ms they are
								// 60, 4 and 6, and at 200 ms they are 150, 10 and 15.
								int refreshAttemptCount = (int) (30000 / sleepTime);
								int aliveCount = (int) (2000 / sleepTime);
								int keepAliveCount = (int) (3000 / sleepTime);

								++attemptCount;

								// Keeps iterations at least sleepTime apart when the closing sleep
								// was cut short by an interrupt.
								while (System.currentTimeMillis() - lastRunTime < sleepTime)
									sleep(sleepTime - (System.currentTimeMillis() - lastRunTime));

								// A refresh is due when registered and attemptCount has reached
								// the 30 s count, or when retrying, unregistered or with IM
								// presence unpublished and attemptCount is a multiple of
								// aliveCount.
								boolean doRefresh = false;

								if (prefs.getString("username", "").length() > 0 && prefs.getString("password", "").length() > 0 && !SipPacketSink.getInstance().invalidSwitchIpAndPort())
									{

										// every 30 second refresh from provider
										if (attemptCount >= refreshAttemptCount && SIPProvider.registered || (provider.retryCount > 0 || !SIPProvider.registered || SipPacketSink.getInstance().IM && !SIPProvider.presencePublished) && attemptCount % aliveCount == 0)
											{
												doRefresh = true;
											}

										if (doRefresh)
											{
												provider.register(expirySeconds);
												if (SipPacketSink.getInstance().IM)
													{
														provider.publishPresence(prefs.getString("presence_status", ""), prefs.getString("presence_note", ""));
													}

												if (attemptCount >= refreshAttemptCount)
													{
														attemptCount = 0;
													}
											}
										else if ((SipPacketSink.getInstance().getCurrentSignalingExtension().equalsIgnoreCase(ProtocolInfo.EXTENSION_DEFAULT) || SipPacketSink.getInstance().getCurrentSignalingExtension().startsWith("1")) && attemptCount % keepAliveCount == 0 && SIPProvider.registered && SipPacketSink.getInstance().enableSocialBypass == 1 || DialerService.linkType == 103 && com.elvalio.itelmobiledialer.signalling.transport.SignallingSolution.isUdpUdp() || DialerService.linkType == 106 || SipPacketSink.getInstance().getCurrentSignalingExtension().equalsIgnoreCase(ProtocolInfo.EXTENSION_DNS_UPLOAD_DOWNLOAD) || SipPacketSink.getInstance().getCurrentSignalingExtension().equalsIgnoreCase(ProtocolInfo.EXTENSION_SDNS_PROTOCOL))
											{
												// With the default extension or one starting with
												// "1", a keep-alive goes out every keepAliveCount
												// iterations only while registered with social
												// bypass at 1. For link type 106, UDP-UDP on link
												// type 103 or the DNS extensions, one goes out on
												// every iteration without a refresh.
												provider.sendKeepAlive();
											}
									}

							lastRunTime = System.currentTimeMillis();

							sleep(sleepTime);
							}
						catch (Exception e)
							{
								// Any exception, including an interrupted sleep, is logged and the
								// loop continues; only the running flag or a newer thread ends it.
								Logger2.exception(e);
							}
					}

			}
	}
