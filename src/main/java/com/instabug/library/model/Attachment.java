/*
 * A report attachment's record. Identity, name, path and kinds are fixed at construction, while
 * the encryption flag and the sync state can change as the file is processed. The encryption
 * helpers change the flag only after they have rewritten the file, and then write it to the
 * attachment's row.
 */
package com.instabug.library.model;

/**
 * A file attached to a report: its row id (-1 when it has none), name, path on disk, kind,
 * content type, duration for audio, whether the file is stored encrypted, and its sync state.
 */
public class Attachment {

    public enum Type {
        AUDIO
    }

    public enum AttachmentState {
        SYNCED
    }

    private final long id;
    private final String name;
    private final String localPath;
    private final Type type;
    private final String fileType;
    private final String duration;
    /**
     * Must match the file's real form on disk, because encrypt skips attachments marked true and
     * decrypt skips those marked false.
     */
    private boolean encrypted;
    /**
     * The constructor does not set this, so it is null until setAttachmentState is called.
     */
    private AttachmentState attachmentState;

    public Attachment(long id, String name, String localPath, Type type, String fileType, String duration, boolean encrypted) {
        this.id = id;
        this.name = name;
        this.localPath = localPath;
        this.type = type;
        this.fileType = fileType;
        this.duration = duration;
        this.encrypted = encrypted;
    }

    public long getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getLocalPath() {
        return localPath;
    }

    public Type getType() {
        return type;
    }

    public String getFileType() {
        return fileType;
    }

    public String getDuration() {
        return duration;
    }

    public boolean isEncrypted() {
        return encrypted;
    }

    public void setEncrypted(boolean encrypted) {
        this.encrypted = encrypted;
    }

    public AttachmentState getAttachmentState() {
        return attachmentState;
    }

    public void setAttachmentState(AttachmentState attachmentState) {
        this.attachmentState = attachmentState;
    }

    @Override
    public String toString() {
        // Leaves out the id, file type, duration and both flags.
        return "Attachment{name=" + name + ", localPath=" + localPath + ", type=" + type + "}";
    }
}
