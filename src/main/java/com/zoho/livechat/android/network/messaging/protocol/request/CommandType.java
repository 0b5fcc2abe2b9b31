/*
 * Closed set of command names, built as a typesafe enum of static constants. Each constant carries
 * the short wire name that CommandRequest puts into its operation key through toString. The
 * constructor is package-private, so code outside this package cannot make new kinds. It can only
 * pass the constants defined here. Constants are single shared instances, so reference comparison
 * tells them apart.
 */
package com.zoho.livechat.android.network.messaging.protocol.request;

public class CommandType {

	/**
	 * Each string is the exact name sent on the wire. Renaming one changes the key that
	 * CommandRequest builds, so the change reaches every request of that type.
	 */
	public static final CommandType SEND_MESSAGE = new CommandType("cmsg");
	public static final CommandType ACK_CHAT_MESSAGE = new CommandType("acmsg");
	public static final CommandType CREATE_CHAT = new CommandType("createchat");
	public static final CommandType CREATE_GROUP_CHAT = new CommandType("creategchat");
	public static final CommandType ADD_MEMBER = new CommandType("addmember");
	public static final CommandType JOIN_CHAT = new CommandType("joinchat");
	public static final CommandType ATTACH_SESSION_AND_JOIN = new CommandType("attachsessionandjoin");
	public static final CommandType DELETE_MEMBER = new CommandType("deletemember");
	public static final CommandType QUIT_CHAT = new CommandType("quitchat");
	public static final CommandType SEND_CHAT_INFO_MESSAGE = new CommandType("sendchatinfomessage");
	public static final CommandType SEND_INFO_MESSAGE = new CommandType("sendinfomessage");
	public static final CommandType GET_TRANSCRIPT = new CommandType("gettranscript");
	public static final CommandType SET_SESSION_STATUS = new CommandType("setsessionstatus");
	public static final CommandType SET_USER_STATUS = new CommandType("setuserstatus");
	public static final CommandType SET_HISTORY = new CommandType("sethistory");
	public static final CommandType GET_INSID = new CommandType("getinsid");

	public static final CommandType REGISTER_UNS = new CommandType("registeruns");
	public static final CommandType UNREGISTER_UNS = new CommandType("unregisteruns");

	public static final CommandType CLEAR_UNREAD_CHATS = new CommandType("clearunreadchats");

	public static final CommandType GET_CONTACT_INFO = new CommandType("getcontactinfo");

	public static final CommandType MUTE_CHAT = new CommandType("mutechat");
	public static final CommandType SET_PNS_SLEEP = new CommandType("setpnsleep");

	public static final CommandType SYNC_CONTACTS = new CommandType("synccontacts");

	public static final CommandType SET_LOCATION = new CommandType("setlocation");

	public static final CommandType GET_BADGE = new CommandType("getbadge");
	
	public static final CommandType LOG_ERROR = new CommandType("logerror");
	public static final CommandType SEND_ATT_MESSAGE = new CommandType("sendattmessage");

	public static final CommandType CREATE_MP_CHAT = new CommandType("creatempchat");

	public static final CommandType ACK_MESSAGE = new CommandType("ackmessage");
	
	/**
	 * Set once in the constructor and never changed, so each constant keeps the same wire name for
	 * its lifetime.
	 */
	private String commandName;
	
	/**
	 * Package-private, so only code in this package can add command kinds.
	 */
	CommandType(String name) {
		this.commandName = name;
	}
	
	/**
	 * CommandRequest depends on this returning the bare wire name with nothing added. For example,
	 * GET_BADGE yields "getbadge".
	 */
	public String toString() {
		return this.commandName;
	}
		
}
