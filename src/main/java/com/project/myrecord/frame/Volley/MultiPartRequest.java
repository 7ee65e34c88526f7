/*
 * Contract for a request to expose named files and text fields, which MultiPartStack writes as
 * multipart form parts.
 */
package com.project.myrecord.frame.Volley;

import java.io.File;
import java.util.Map;

public interface MultiPartRequest {

    void addFileUpload(String param, File file);

    void addStringUpload(String param, String content);

    Map<String, File> getFileUploads();

    Map<String, String> getStringUploads();

}
