package com.project.myrecord.ClassMod;

import java.io.Serializable;

/**
 * One attachment of a record (an entry of FileDetail, or VideoPhotoDetail). Field names are the
 * server's JSON keys (Gson). Width/Height are pixel sizes as integer strings.
 */
public class DetailMod implements Serializable {

    private String Path;
    private String FileName;
    private String SizeText;
    private String Width;
    private String Height;

    public String getPath() {
        return Path;
    }

    public String getFileName() {
        return FileName;
    }

    public String getSizeText() {
        return SizeText;
    }

    public String getWidth() {
        return Width;
    }

    public String getHeight() {
        return Height;
    }
}
