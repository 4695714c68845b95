package com.nornetec.utils;

import com.nornetec.exceptions.UnsupportedFormatException;

import java.io.File;
import java.net.URLConnection;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

/**
 * Builds multipart request parts.
 */
public class ApiUtils {

    /**
     * Returns null for a null value, so Retrofit leaves the part out.
     */
    public static RequestBody createPartFromString(String value) {
        return value == null ? null : RequestBody.create(MultipartBody.FORM, value);
    }

    /**
     * A file part named partName. A null mimeType is taken from the file name. Only an existing
     * image, video or audio file can be sent; anything else throws.
     */
    public static MultipartBody.Part prepareFilePart(String partName, String filePath, String mimeType)
            throws UnsupportedFormatException {
        File file = new File(filePath);
        String type = mimeType != null ? mimeType : URLConnection.guessContentTypeFromName(file.getName());
        if (!file.isFile() || type == null
                || !(type.startsWith("image/") || type.startsWith("video/") || type.startsWith("audio/"))) {
            throw new UnsupportedFormatException();
        }
        return MultipartBody.Part.createFormData(partName, file.getName(), RequestBody.create(MediaType.parse(type), file));
    }
}
