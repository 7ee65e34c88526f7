// Stand-in for PictureSelector's com.luck.picture.lib.entity.LocalMedia (not available here): one
// picked file. path is an absolute file path (null for the app's blank "add" cell); compressPath
// starts as "" (the app's image grid calls length() on it, also for the blank cell) and is set by
// the picker when compress(true) was asked.
package com.luck.picture.lib.entity;

import java.io.Serializable;

public class LocalMedia implements Serializable {

    private String path;
    private String compressPath = "";

    public LocalMedia() {
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public String getCompressPath() {
        return compressPath;
    }

    public void setCompressPath(String compressPath) {
        this.compressPath = compressPath;
    }
}
