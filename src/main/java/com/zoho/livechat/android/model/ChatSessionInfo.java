/*
 * Holds the identifiers and labels of one chat session. Its two constructors fill different
 * fields. The first sets the session, chat, visitor name, department name and owner name. The
 * second sets the session, chat, visitor id, department id, email, title, status and message.
 * Fields the chosen constructor does not set stay null, so getDepartmentName returns null on an
 * object built by the second constructor and getTitle returns null on one built by the first.
 */
package com.zoho.livechat.android.model;

public class ChatSessionInfo {
    String departmentName;
    String visitorName;
    String ownerName;

    private String sessionId;
    private String visitorId;
    private String chatId;

    private String email;
    private String departmentId;
    private String title;
    private String status;
    private String message;

    public ChatSessionInfo(String sessionId, String chatId, String visitorName, String departmentName, String ownerName) {
        this.sessionId = sessionId;
        this.chatId = chatId;
        this.visitorName = visitorName;
        this.departmentName = departmentName;
        this.ownerName = ownerName;
    }

    public String getDepartmentId() {
        return departmentId;
    }

    public String getTitle() {
        return title;
    }

    public String getMessage() {
        return message;
    }

    public String getVisitorId() {
        return visitorId;
    }

    public String getSessionId() {
        return sessionId;
    }

    public String getChatId() {
        return chatId;
    }

    public String getDepartmentName() {
        return departmentName;
    }

    public String getStatus() {
        return status;
    }

    /**
     * All eight arguments are Strings, and their order (visitorId third, departmentId fourth)
     * differs from the order of the assignments; a mix-up at a call site still compiles.
     */
    public ChatSessionInfo(String sessionId, String chatId, String visitorId, String departmentId, String email, String title, String status, String message) {
        this.sessionId = sessionId;
        this.chatId = chatId;
        this.email = email;
        this.title = title;
        this.status = status;
        this.message = message;
        this.departmentId = departmentId;
        this.visitorId = visitorId;
    }
}
