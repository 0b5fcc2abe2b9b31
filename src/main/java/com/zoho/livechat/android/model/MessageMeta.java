/*
 * Holds the metadata of one chat message, such as file details, a rating, operator and transfer
 * data, and sender fields. It can be filled from a hashtable whose keys are the short wire names
 * ("fName", "blurimg", "msg_time" and so on), or through two narrower constructors for file
 * attachments and ratings. Getters expose the fields, and toString turns them back into JSON
 * through toHashtable, which uses the same keys, so the output can be read back by the hashtable
 * constructor.
 */
package com.zoho.livechat.android.model;

import com.zoho.livechat.android.json.JsonConverter;
import com.zoho.livechat.android.utils.ChatUtils;

import java.util.Hashtable;

public class MessageMeta {
	private String mode;
	private String fileId;
	private String content;
	private String blurImage;
	private String fileName;
	private String url;
	private long size;
	private long msgTime;
	private int rating;
	private String ratingMessage;
	private boolean hideEmailView=false;
	
	private Hashtable dimensions;
	private Hashtable operatorUser;
	private Hashtable userList;
	private Hashtable transferDetails;
	
	private long userId;
	private String type;
	private String comment;
	private int senderType;
	private String senderName;
	/**
	 * Each field is set only when its key is present, so missing keys leave the Java defaults
	 * (null, 0, false). The "dim", "opruser", "userlist" and "transferdetails" values are cast
	 * straight to Hashtable, so any other value type there throws ClassCastException.
	 */
	public MessageMeta(Hashtable chatSessionInfo)
	{
		if (chatSessionInfo.containsKey("mode"))
			mode = ChatUtils.toStringValue(chatSessionInfo.get("mode"));
		if (chatSessionInfo.containsKey("fileId"))
			fileId = ChatUtils.toStringValue(chatSessionInfo.get("fileId"));
		if (chatSessionInfo.containsKey("content"))
			content = ChatUtils.toStringValue(chatSessionInfo.get("content"));
		if (chatSessionInfo.containsKey("blurimg"))
			blurImage = ChatUtils.toStringValue(chatSessionInfo.get("blurimg"));
		if (chatSessionInfo.containsKey("size"))
			size = ChatUtils.getLong(chatSessionInfo.get("size"));
		if (chatSessionInfo.containsKey("fName"))
			fileName = ChatUtils.toStringValue(chatSessionInfo.get("fName"));
		if (chatSessionInfo.containsKey("url"))
			url = ChatUtils.toStringValue(chatSessionInfo.get("url"));
		if (chatSessionInfo.containsKey("dim"))
			dimensions = (Hashtable) chatSessionInfo.get("dim");
		if (chatSessionInfo.containsKey("opruser"))
			operatorUser = (Hashtable) chatSessionInfo.get("opruser");
		if (chatSessionInfo.containsKey("userlist"))
			userList = (Hashtable) chatSessionInfo.get("userlist");
		if (chatSessionInfo.containsKey("transferdetails"))
			transferDetails = (Hashtable) chatSessionInfo.get("transferdetails");
		if (chatSessionInfo.containsKey("hideemailview"))
			hideEmailView = ChatUtils.getBoolean(chatSessionInfo.get("hideemailview"));
		if (chatSessionInfo.containsKey("ratingmessage"))
			ratingMessage = ChatUtils.toStringValue(chatSessionInfo.get("ratingmessage"));
		if (chatSessionInfo.containsKey("rating"))
			rating = ChatUtils.getInteger(chatSessionInfo.get("rating"));
		if (chatSessionInfo.containsKey("msg_time"))
			msgTime = ChatUtils.getLong(chatSessionInfo.get("msg_time"));
		if (chatSessionInfo.containsKey("userid"))
			userId = ChatUtils.getLong(chatSessionInfo.get("userid"));
		if (chatSessionInfo.containsKey("type"))
			type = ChatUtils.toStringValue(chatSessionInfo.get("type"));
		if (chatSessionInfo.containsKey("comment"))
			comment = ChatUtils.toStringValue(chatSessionInfo.get("comment"));
		if (chatSessionInfo.containsKey("sender_type"))
			senderType = ChatUtils.getInteger(chatSessionInfo.get("sender_type"));
		if (chatSessionInfo.containsKey("sender_name"))
			senderName = ChatUtils.toStringValue(chatSessionInfo.get("sender_name"));
	}
	/**
	 * Builds the metadata of a file message; mode, fileId, rating, the user fields and the sender
	 * fields keep their defaults.
	 */
	public MessageMeta(String content,String blurImage,Hashtable dimensions, long size,String fileName,String url, long msgTime)
	{
		this.content=content;
		this.blurImage=blurImage;
		this.dimensions=dimensions;
		this.size=size;
		this.fileName=fileName;
		this.url=url;
		this.msgTime=msgTime;
	}
	/**
	 * Builds rating metadata only; for example MessageMeta(4, "Good") serializes to just rating 4
	 * and ratingmessage "Good".
	 */
	public MessageMeta(int rating,String ratingMessage)
	{
		this.rating=rating;
		this.ratingMessage=ratingMessage;
	}
	/**
	 * Writes each field under the key the hashtable constructor reads, skipping nulls, zero
	 * numbers and a false hideEmailView. A skipped value reads back as the same default, so a
	 * round trip keeps the values.
	 */
	private Hashtable toHashtable()
	{
		Hashtable map = new Hashtable();
		if(fileId!=null)
			map.put("fileId", fileId);
		if(content!=null)
			map.put("content", content);
		if(blurImage!=null)
			map.put("blurimg", blurImage);
		// A size of 0 is treated as unset and left out, so an empty file carries no "size" key.
		if(size!=0)
			map.put("size", size);
		if(fileName!=null)
			map.put("fName", fileName);
		if(url!=null)
			map.put("url", url);
		if(dimensions!=null)
			map.put("dim", dimensions);
		if(operatorUser!=null)
			map.put("opruser", operatorUser);
		if(userList!=null)
			map.put("userlist", userList);
		if(transferDetails!=null)
			map.put("transferdetails", transferDetails);
		if(mode!=null)
			map.put("mode", mode);
		// A rating of 0 is left out the same way, so it cannot be told apart from having no
		// rating.
		if(rating!=0)
			map.put("rating", rating);
		if(ratingMessage!=null)
			map.put("ratingmessage", ratingMessage);
		// Only true is written, because a missing key already reads back as false.
		if(hideEmailView)
			map.put("hideemailview", hideEmailView);
		if(msgTime!=0)
			map.put("msg_time", msgTime);
		if(userId!=0)
			map.put("userid", userId);
		if(type!=null)
			map.put("type", type);
		if(comment!=null)
			map.put("comment", comment);
		if(senderType!=0)
			map.put("sender_type", senderType);
		if(senderName!=null)
			map.put("sender_name", senderName);
		return map;
	}
	public String getBlurImage() {
		return blurImage;
	}
	public String getComment() {
		return comment;
	}
	public String getContent() {
		return content;
	}
	public Hashtable getDimensions() {
		return dimensions;
	}
	public String getMode() {
		return mode;
	}
	public Hashtable getOperatorUser() {
		return operatorUser;
	}
	public int getRating() {
		return rating;
	}
	public String getRatingMessage() {
		return ratingMessage;
	}
	public long getSize() {
		return size;
	}
	public Hashtable getTransferDetails() {
		return transferDetails;
	}
	public String getUrl() {
		return url;
	}
	public Hashtable getUserList() {
		return userList;
	}
	public String getFileName() {
		return fileName;
	}
	public int getSenderType() {
		return senderType;
	}
	public String getSenderName() {
		return senderName;
	}
	/**
	 * This info itself when it describes a file (it has a URL or a file name), else null.
	 */
	public MessageMeta getAttachment() {
		// A URL or a file name alone is enough; for example, metadata that has only "fName" still
		// counts as an attachment.
		return url != null || fileName != null ? this : null;
	}
	public void setUrl(String url) {
		this.url = url;
	}
	/**
	 * Returns the JSON form of toHashtable rather than debug text, so code that logs or compares
	 * this string gets the serialized data.
	 */
	@Override
	public String toString() {
		return JsonConverter.toJsonString(toHashtable());
	}	
}
