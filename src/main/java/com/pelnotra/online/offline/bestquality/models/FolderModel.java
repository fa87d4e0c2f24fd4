/*
 * Pairs a folder's display name with its path in a mutable object; the constructor takes the name
 * first, then the path, and neither is checked.
 */
package com.pelnotra.online.offline.bestquality.models;

public class FolderModel {
    String folderName, folderPath;


    public FolderModel(String folderName, String folderPath) {
        this.folderName = folderName;
        this.folderPath = folderPath;
    }

    public String getFolderName() {
        return folderName;
    }

    public String getFolderPath() {
        return folderPath;
    }

    public void setFolderName(String folderName) {
        this.folderName = folderName;
    }

    public void setFolderPath(String folderPath) {
        this.folderPath = folderPath;
    }
}
