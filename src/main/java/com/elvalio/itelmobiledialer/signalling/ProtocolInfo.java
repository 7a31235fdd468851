/*
 * Holds a signalling extension code together with a list of "host:port" address strings, filled
 * either directly or by parsing text of the form "code-addr1,addr2". Static helpers turn one such
 * address string into an InetSocketAddress, optionally with a shifted port, and decide from a
 * StunInfo's current signalling protocol whether a random port applies. Every constructor sets the
 * code through setProtocolName, and the field is written nowhere else, so the stored name is
 * always upper-cased.
 */
package com.elvalio.itelmobiledialer.signalling;

import java.io.Serializable;
import java.net.InetSocketAddress;
import java.util.ArrayList;

public class ProtocolInfo implements Serializable
{
    /**
     * Only 100 to 107, 111, 112 and 113 are checked by shouldUseRandomPort; 110, 114 to 116, the
     * 500 group and the default "0" never make it return true.
     */
    public static final String EXTENSION_DEFAULT = "0";
    public static final String EXTENSION_FIXED_HEADER_UDP = "100";
    public static final String EXTENSION_STUN_UDP = "101";
    public static final String EXTENSION_STUN_HEADER = "102";
    public static final String EXTENSION_TEAM_VIEWER_HEADER = "103";
    public static final String EXTENSION_SSDP_HEADER = "104";
    public static final String EXTENSION_SKYPE_HEADER = "105";
    public static final String EXTENSION_DNS_HEADER = "106";
    public static final String EXTENSION_FIXED_HEADER_WITH_LENGTH = "107";
    public static final String EXTENSION_DNS_UPLOAD_DOWNLOAD = "110";
    public static final String EXTENSION_DNS_DOWNLOAD_DU_FREE = "111";
    public static final String EXTENSION_DHCP_PROTOCOL = "112";
    public static final String EXTENSION_DHCP_PROTOCOL_FIXED_PORT = "113";
    public static final String EXTENSION_QUICK_PROTOCOL = "114";
    public static final String EXTENSION_STUN_PROTOCOL = "115";
    public static final String EXTENSION_SDNS_PROTOCOL = "116";

    public static final String EXTENSION_TCP = "500";
    public static final String EXTENSION_PTLS = "501";
    public static final String EXTENSION_RTMP = "502";
    public static final String EXTENSION_SSL = "503";
    public static final String EXTENSION_HTTP = "504";
    public static final String EXTENSION_SSH = "505";
    public static final String EXTENSION_SNI_SSL = "506";
    public static final String EXTENSION_MQTT = "507";
    public static final String EXTENSION_BASE64_TCP = "508";

	/**
	 * Can be null after the two-argument constructor or setAddressList receives null, or in the
	 * string constructor before its first address is added; addAddress creates a new list in that
	 * case.
	 */
	private ArrayList<String> addressList;
	private String protocolName;

	public ProtocolInfo()
	{
        setProtocolName(EXTENSION_DEFAULT);
		addressList = new ArrayList<>();
	}

	/**
	 * The given list is stored by reference, so later changes the caller makes to it show up here.
	 */
	public ProtocolInfo(String protocolName, ArrayList<String> addressList)
	{
        setProtocolName(protocolName);
		this.addressList = addressList;
	}
	
	/**
	 * Example: "106 - host:53, other:53" gives name "106" and addresses "host:53" and "other:53";
	 * text after a second '-' is ignored, and input without '-' throws
	 * ArrayIndexOutOfBoundsException.
	 */
	public ProtocolInfo(String info)
	{
		String[] infoArray = info.split("-");
        setProtocolName(infoArray[0].trim());

        String[] addresses = infoArray[1].split(",");
		for (String address : addresses)
        {
            addAddress(address.trim());
        }
	}

	public String getProtocolName()
	{
		return protocolName;
	}

	public void setProtocolName(String protocolName)
    {
        // A null name throws NullPointerException; numeric codes pass through unchanged.
        this.protocolName = protocolName.toUpperCase();
    }

    public ArrayList<String> getAddressList()
	{
		return addressList;
	}

	public void setAddressList(ArrayList<String> addressList)
	{
		this.addressList = addressList;
	}
	
	public void addAddress(String address)
	{
		if(addressList == null)
		{
			addressList = new ArrayList<>();
		}
			
		addressList.add(address);
	}

	/**
	 * Any failure, such as a missing ':' part, a non-numeric or out-of-range port or a null
	 * address, is printed and turns into a null return, so callers must check for null.
	 */
	public static InetSocketAddress getSocketAddress(String address)
	{
		try
		{
			String[] sockaddr = address.split(":");
			return new InetSocketAddress(sockaddr[0].trim(), Integer.parseInt(sockaddr[1].trim()));
		}
		catch(Exception e)
		{
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * Example: "host:5000" with offset 2 gives port 5002; a sum outside 0 to 65535 makes
	 * InetSocketAddress throw, which is caught and returned as null.
	 */
	public static InetSocketAddress getSocketAddress(String address, int portOffset)
	{
		try
		{
			String[] sockaddr = address.split(":");
			return new InetSocketAddress(sockaddr[0].trim(), Integer.parseInt(sockaddr[1].trim())+portOffset);
		}
		catch(Exception e)
		{
			e.printStackTrace();
			return null;
		}
	}

	public static boolean shouldUseRandomPort(StunInfo stunInfo)
	{
		// Comparison ignores case, matching the upper-cased names kept by setProtocolName.
		String extension = stunInfo.getCurrentSignalingProtocol().getProtocolName();
		return (extension.equalsIgnoreCase(EXTENSION_FIXED_HEADER_UDP)
				|| extension.equalsIgnoreCase(EXTENSION_STUN_UDP)
				|| extension.equalsIgnoreCase(EXTENSION_STUN_HEADER)
				|| extension.equalsIgnoreCase(EXTENSION_TEAM_VIEWER_HEADER)
				|| extension.equalsIgnoreCase(EXTENSION_SSDP_HEADER)
				|| extension.equalsIgnoreCase(EXTENSION_SKYPE_HEADER)
				|| extension.equalsIgnoreCase(EXTENSION_DNS_HEADER)
				|| extension.equalsIgnoreCase(EXTENSION_FIXED_HEADER_WITH_LENGTH)
				|| extension.equalsIgnoreCase(EXTENSION_DNS_DOWNLOAD_DU_FREE)
                || extension.equalsIgnoreCase(EXTENSION_DHCP_PROTOCOL)
                || extension.equalsIgnoreCase(EXTENSION_DHCP_PROTOCOL_FIXED_PORT));
	}

	@Override
	public String toString()
	{
		return "Extension: " + this.protocolName + ", Addresses: " + addressList;
	}
}
