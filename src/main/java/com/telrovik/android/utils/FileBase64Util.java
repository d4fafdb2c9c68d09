package com.telrovik.android.utils;

import com.blankj.utilcode.util.EncodeUtils;
import com.blankj.utilcode.util.FileIOUtils;

import java.io.File;
import java.nio.charset.Charset;

/**
 * Base64 without line breaks, for image uploads (a file's bytes) and request envelopes (a text's
 * UTF-8 bytes).
 */
public class FileBase64Util {

    public static String encode(File file) {
        return EncodeUtils.base64Encode2String(FileIOUtils.readFile2BytesByStream(file));
    }

    public static String encode(String text) {
        return EncodeUtils.base64Encode2String(text.getBytes(Charset.forName("UTF-8")));
    }
}
