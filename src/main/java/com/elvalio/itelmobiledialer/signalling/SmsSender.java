package com.elvalio.itelmobiledialer.signalling;

import android.text.Html;

import java.util.concurrent.ConcurrentLinkedQueue;

import com.elvalio.itelmobiledialer.util.ByteArray;
import com.silverdialer.app.R;

import app.db.Reminder;
import logging.core.Logger2;
import app.util.helpers.MiscHelpers;

/**
 * Sends SMS requests over the signalling socket and matches each response to the oldest pending send.
 */
public class SmsSender
	{

	/** last response received, used to ignore a repeated response */
	private ByteArray	responseBuffer	= new ByteArray();
	private final ConcurrentLinkedQueue<SmsSendThread>	pendingSends	= new ConcurrentLinkedQueue<SmsSendThread>();
	private SIPProvider	provider		= null;

	public SmsSender(SIPProvider provider)
		{
			this.provider = provider;
		}

		private class SmsSendThread extends Thread
			{
				private String	destination;
				private String	text;
				private volatile Reminder	smsMessage;

				public SmsSendThread(String destination, String text)
					{
						// Queued on the caller's thread before start(), so a response that
						// arrives early still sees a pending send.
						pendingSends.add(this);
						this.destination = destination;
						this.text = text;
					}

					/**
					 * Builds the SMS request and sends it up to 3 times,
					 * waiting 3 seconds after each send for a response
					 */
					public void run()
						{
							// Each send thread has its own record; onSmsResponse updates the record
							// of the send it answers.
							smsMessage = new Reminder();
							smsMessage.number = destination;
							smsMessage.date = System.currentTimeMillis();
							smsMessage.content = text;

							ByteArray request = new ByteArray(2000);
							ByteArray temp;

							request.appendByte(1);		//message type
							request.appendByte(1);		//version
							// These two length bytes are filled in after all parameters are
							// appended.
							request.appendByte(0).appendByte(0);	//length

							//all the mandatory params
							request.appendByte(1);			// woc parameter 
							request.appendByte(4);
							request.appendByte((provider.accountId.length >> 8) & 0xFF);
							request.appendByte(provider.accountId.length & 0xFF);
							request.append(provider.accountId);

							request.appendByte(1);			//woc parameter 
							request.appendByte(5);
							request.appendByte((provider.userName.length >> 8) & 0xFF);
							request.appendByte(provider.userName.length & 0xFF);
							request.append(provider.userName);

							if (provider.service.getString(R.string.sms_auth).equalsIgnoreCase("true"))
								{
									request.appendByte(1);			//woc parameter 
									request.appendByte(7);
									request.appendByte((provider.authUserId.length >> 8) & 0xFF);
									request.appendByte(provider.authUserId.length & 0xFF);
									request.append(provider.authUserId);
								}

							if (provider.fromHeader.length == 0)
								{
									request.appendByte(1);			//woc parameter 
									request.appendByte(6);				// from
									request.appendByte((provider.userName.length >> 8) & 0xFF);
									request.appendByte(provider.userName.length & 0xFF);
									request.append(provider.userName);
								}
							else
								{
									String fromURL = provider.fromHeader.toString();

									if (fromURL.startsWith("\""))
										{
											// Only a value that starts with a quote has its quotes
											// removed, and then every quote is removed.
											fromURL = fromURL.replaceAll("\"", "");
										}

									request.appendByte(1);			//woc parameter 
									request.appendByte(6);													// from
									request.appendByte((fromURL.length() >> 8) & 0xFF);
									request.appendByte(fromURL.length() & 0xFF);
									request.append(fromURL);
								}

							request.appendByte(1);			//woc parameter 
							request.appendByte(2);
							temp = new ByteArray(destination);
							request.appendByte((temp.length >> 8) & 0xFF);
							request.appendByte(temp.length & 0xFF);
							request.append(temp);														// phone no to send
							request.appendByte(1);			//woc parameter 
							request.appendByte(3);
							temp = new ByteArray(text);
							request.appendByte((temp.length >> 8) & 0xFF);
							request.appendByte(temp.length & 0xFF);
							request.append(temp);														//Text SMS will send

							// The length counts everything after the 4-byte header.
							request.arr[2] = (byte) (((request.length - 4) >> 8) & 0xFF);
							request.arr[3] = (byte) ((request.length - 4) & 0xFF);

							// Up to 3 sends 3 s apart; the loop stops early once onSmsResponse has
							// taken this send out of pendingSends.
							for (int i = 0; i < 3; i++)
								{
									ByteArray packet = new ByteArray(2000);
									packet.copy(request);
									provider.sendPacket(provider.socket, packet, SIPProvider.serverAddress);
									try
										{
											sleep(3000);						// 3 second wait before proceeding
											if (!pendingSends.contains(this))
												{
													break;
												}
										}
									catch (Exception e)
										{
											Logger2.exception(e);
										}
								}

							// With no response after the last wait, the send is taken out of
							// pendingSends and saved as failed (deliveryState 1).
							if (pendingSends.remove(this))
								{
									String message = Html.fromHtml(MiscHelpers.newBuilderFrom("<p>SMS could not be sent to ").append(destination).append("</p><p>No response from Server!!</p>").toString()).toString();

									provider.service.showMessage(message);
									smsMessage.deliveryState = 1;
									smsMessage.number = destination;
									provider.smsStore.save(smsMessage);
								}
						}
			}

		public void onSmsResponse(ByteArray response)
			{
				String message = "";
				String destination = "";

				// A response identical to the previous one is ignored, as is any response when
				// nothing is pending; otherwise the oldest pending send is taken as answered before
				// the length check, so even a too-short response ends its retries.
				SmsSendThread send = response.equals(responseBuffer) ? null : pendingSends.poll();
				if (send == null)
					{
						return;
					}

				responseBuffer.copy(response);
				Reminder smsMessage = send.smsMessage;

				if (response.length < 2)
					{
						return;
					}

					int messageType = ((response.charAt(0) & 0xFF) << 8) | (response.charAt(1) & 0xFF);
					int i = 2;
					// The body is a 2-byte message type followed by entries with a 2-byte type, a
					// 2-byte length and a value; parsing stops at a truncated entry.
					while (i + 4 <= response.length)
						{
							int parameterType = ((response.charAt(i++) & 0xFF) << 8) | (response.charAt(i++) & 0xFF);
							int length = ((response.charAt(i++) & 0xFF) << 8) | (response.charAt(i++) & 0xFF);
							if (length > response.length - i)
								{
									break;
								}
							String parameterValue = new String(response.arr, response.offset + i, length);
							i += length;

								switch (parameterType)
									{

										case 258:
											{
												// destination
												destination = parameterValue;
												break;
											}

										case 1027:
											{
												// not required
												break;
											}

									}
						}
					
					// 1025 saves success and 1026 saves failure; any other type saves nothing and
					// shows an empty message, or " to " plus the destination.
					switch (messageType)
						{
							case 1025:
								{
									message = "SMS Successfully sent";
									smsMessage.deliveryState = 0;
									smsMessage.number = destination;
									provider.smsStore.save(smsMessage);
									break;
								}
							case 1026:
								{
									message = "SMS Could not be sent";
									smsMessage.deliveryState = 1;
									smsMessage.number = destination;
									provider.smsStore.save(smsMessage);
									break;
								}
						}

			if (destination.length() > 0)
				{
					message = MiscHelpers.concatThreeStrings(message, " to ", destination);
				}

			provider.service.showMessage(message);
		}

		public void sendSms(String destination, String text)
			{
				if (destination == null || destination.length() == 0)
					{
						return;
					}

				// Clearing the last response lets a new send accept a reply that is byte-identical
				// to the previous one.
				responseBuffer.reset();
				new SmsSendThread(destination, text).start();
			}
	}
