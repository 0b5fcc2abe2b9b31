package com.instabug.library.networkv2.request;

/**
 * The file part of a multipart request: its form field, file name, path on disk and content type.
 */
public class FileToUpload {
    private final String filePartName;
    private final String fileName;
    private final String filePath;
    private final String fileType;

    /**
     * The values are taken as given; none is checked here and the file is not read here.
     */
    public FileToUpload(String filePartName, String fileName, String filePath, String fileType) {
        this.filePartName = filePartName;
        this.fileName = fileName;
        this.filePath = filePath;
        this.fileType = fileType;
    }

    /**
     * The form field name of the file part, not the file's own name.
     */
    public String getFilePartName() {
        return filePartName;
    }

    public String getFileName() {
        return fileName;
    }

    public String getFilePath() {
        return filePath;
    }

    public String getFileType() {
        return fileType;
    }
}
