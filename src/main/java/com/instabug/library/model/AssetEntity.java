package com.instabug.library.model;

import java.io.File;

/**
 * A remote asset: where it is downloaded from and the local file it is kept in.
 */
public class AssetEntity {
    private final String url;
    private final File file;

    /**
     * Pairs a download address with its target file; neither is checked here.
     */
    public AssetEntity(String url, File file) {
        this.url = url;
        this.file = file;
    }

    public String getUrl() {
        return url;
    }

    public File getFile() {
        return file;
    }
}
