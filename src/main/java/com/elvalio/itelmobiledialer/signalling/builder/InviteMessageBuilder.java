package com.elvalio.itelmobiledialer.signalling.builder;

import android.text.TextUtils;

import com.elvalio.itelmobiledialer.service.DialerService;
import com.elvalio.itelmobiledialer.signalling.ProtocolInfo;
import com.elvalio.itelmobiledialer.signalling.SIPProvider;
import com.elvalio.itelmobiledialer.util.ByteArray;

/**
 * Collects invite fields through chained setters, and build() writes them into a ByteArray as
 * newline-terminated KEY=value lines beginning with INVFR. Required fields are checked in write
 * order and the first missing one throws InvalidParameterException, so no partial message is
 * returned. Whether password, from tag and auth sequence are written is decided at build time from
 * global state: DialerService.serviceMode and the SIPProvider singleton's current signalling
 * extension. Optional fields appear only when set, meaning non-empty strings, positive numbers or
 * enabled flags. build() clears nothing and flags can only be switched on, so a reused builder
 * keeps every earlier value.
 */
public final class InviteMessageBuilder
{
	private String fromUser = null;
	private String toUser = null;
	private String callId = null;
    private String fromTag = null;
	private String password = null;
	/**
	 * Starts at 18 and only resetAcceptCode writes it again, back to 18; it is always emitted as
	 * the AC line.
	 */
	private int acceptCode = 18;
	private int authSeq = 0;
	private String localIp = null;
	private int localPort = 0;
	private int payloadType = 0;
	private String userAgent = null;
	private String instantMessage = null;
	private boolean rportEnabled = false;
	private boolean rrEnabled = false;
	private boolean rdEnabled = false;
    private boolean rxEnabled = false;
    private boolean roEnabled = false;
    private boolean rfEnabled = false;
    private boolean rsEnabled = false;
	private int dbCount = 0;
	private int rhCount = 0;
	private String rtValue = null;
	private String ueValue = null;
	private boolean rlEnabled = false;

	/**
	 * An inner, non-static class, so creating one needs an enclosing builder instance; the message
	 * is prefixed with the class name.
	 */
	public class InvalidParameterException extends Exception {
		public InvalidParameterException(String message) {
			super("InvalidParameterException: " + message);
		}
	}

	public final ByteArray build() throws InvalidParameterException {
		ByteArray message = new ByteArray(2000);

		// TextUtils.isEmpty treats both null and "" as missing.
		if(TextUtils.isEmpty(fromUser)) {
			throw new InvalidParameterException("From User not set in Invite message");
		}
		message.append("INVFR=").append(fromUser).append("\n");

		if(TextUtils.isEmpty(toUser)) {
			throw new InvalidParameterException("To User not set in Invite message");
		}
		message.append("TO=").append(toUser).append("\n");

		// Password, FT and AS are required and written only when DialerService.serviceMode is not 106 and
		// the current extension is not 110. Otherwise they are left out even if set.
		if ((DialerService.serviceMode != 106) && (!SIPProvider.getInstance().getCurrentSignalingExtension().equalsIgnoreCase(ProtocolInfo.EXTENSION_DNS_UPLOAD_DOWNLOAD))) {

			if(TextUtils.isEmpty(password)) {
				throw new InvalidParameterException("Password not set in Invite message");
			}
			message.append("P=").append(password).append("\n");

			if(TextUtils.isEmpty(fromTag)) {
				throw new InvalidParameterException("inviteFromTAG not set in Invite message");
			}
			message.append("FT=").append(fromTag).append("\n");

			// Written even when 0, since authSeq has no presence check.
			message.append("AS=").append(authSeq).append("\n");
		}
		if(TextUtils.isEmpty(callId)) {
			throw new InvalidParameterException("inviteCallID not set in Invite message");
		}
		message.append("CI=").append(callId).append("\n");

		// Emitted unconditionally, unlike the optional fields that follow.
		message.append("AC=").append(acceptCode).append("\n");

		if(!TextUtils.isEmpty(localIp)) {
			message.append("LI=").append(localIp).append("\n");
		}
		// Zero or negative ports and payload types are left out entirely.
		if(localPort > 0) {
			message.append("LP=").append(localPort).append("\n");
		}
		if (payloadType > 0) {
			message.append("PT=").append(payloadType).append("\n");
		}
		if (!TextUtils.isEmpty(userAgent)) {
			message.append("UA=").append(userAgent).append("\n");
		}
		if (!TextUtils.isEmpty(instantMessage)) {
			message.append("IM=").append(instantMessage).append("\n");
		}
		// Flags are written as fixed "=1" lines in this order: RP, RR, RD, RX, RO, then DB and RH,
		// then RS, RF, RL, RT and UE, which is not the field declaration order.
		if (rportEnabled) {
			message.append("RP=1\n");
		}
		if (rrEnabled) {
			message.append("RR=1\n");
		}
		if (rdEnabled) {
			message.append("RD=1\n");
		}
        if (rxEnabled)
        {
            message.append("RX=1\n");
        }
        if (roEnabled)
        {
            message.append("RO=1\n");
        }
		if(dbCount > 0) {
			message.append("DB=").append(dbCount).append("\n");
		}
		if(rhCount > 0) {
			message.append("RH=").append(rhCount).append("\n");
		}
		if (rsEnabled) {
			message.append("RS=1\n");
		}
        if (rfEnabled) {
            message.append("RF=1\n");
        }
		if (rlEnabled) {
			message.append("RL=1\n");
		}
		if (!TextUtils.isEmpty(rtValue)) {
			message.append("RT=").append(rtValue).append("\n");
		}
		if (!TextUtils.isEmpty(ueValue)) {
			message.append("UE=").append(ueValue).append("\n");
		}

		// Example with serviceMode 106, from "1001", to "1002" and call id "c1":
		// "INVFR=1001\nTO=1002\nCI=c1\nAC=18\n".
		return message;
	}

	/**
	 * Returns void, unlike the other setters, so it cannot sit inside a setter chain.
	 */
	public final void setFromTag(String inviteFromTAG) {
		this.fromTag = inviteFromTAG;
	}

	public final InviteMessageBuilder setFromUser(String fromUser) {
		this.fromUser = fromUser;
		return this;
	}

	public final InviteMessageBuilder setToUser(String toUser) {
		this.toUser = toUser;
		return this;
	}
	
	public final InviteMessageBuilder setCallId(String callId) {
		this.callId = callId;
		return this;
	}

	public final InviteMessageBuilder setPassword(String password) {
		this.password = password;
		return this;
	}

	public final InviteMessageBuilder resetAcceptCode() {
		acceptCode = 18;
		return this;
	}

	public final InviteMessageBuilder setAuthSeq(int authSeq) {
		this.authSeq = authSeq;
		return this;
	}	

	public final InviteMessageBuilder setPayloadType(int payloadType) {
		this.payloadType = payloadType;
		return this;
	}

	public final InviteMessageBuilder setInstantMessage(String instantMessage) {
		this.instantMessage = instantMessage;
		return this;
	}

	public final InviteMessageBuilder enableRport() {
		rportEnabled = true;
		return this;
	}

	public final InviteMessageBuilder enableRr() {
		rrEnabled = true;
		return this;
	}

	public final InviteMessageBuilder enableRd() {
		rdEnabled = true;
		return this;
	}
    
	public final InviteMessageBuilder enableRx() {
        rxEnabled = true;
        return this;
    }

	public final InviteMessageBuilder enableRo() {
        roEnabled = true;
        return this;
    }

	public final InviteMessageBuilder enableRf() {
		rfEnabled = true;
		return this;
	}

	public final InviteMessageBuilder enableRs() {
		rsEnabled = true;
		return this;
	}

	public final InviteMessageBuilder setDbCount(int dbCount) {
		this.dbCount = dbCount;
		return this;
	}

	public final InviteMessageBuilder setRhCount(int rhCount) {
		this.rhCount = rhCount;
		return this;
	}

	public final InviteMessageBuilder setRtValue(String rtValue) {
		this.rtValue = rtValue;
		return this;
	}

	public final InviteMessageBuilder setUeValue(String ueValue) {
		this.ueValue = ueValue;
		return this;
	}

	public final InviteMessageBuilder enableRl() {
		rlEnabled = true;
		return this;
	}
}
