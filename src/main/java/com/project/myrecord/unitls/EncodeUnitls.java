/*
 * URL-encodes and decodes strings as UTF-8 through java.net, returning an empty string for null
 * input.
 */
package com.project.myrecord.unitls;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;

public class EncodeUnitls {

    public static  String getURLEncoderString(String str){
        String result = "";
        if(null == str){

            return "";
        }
        try {

            // Spaces become "+"; if the charset lookup throws, the trace is printed and the preset
            // "" is returned.
            result  = URLEncoder.encode(str, "UTF-8");

        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        return result;

    }



    public static  String URLDecoderString(String str) {
        String result = "";
        if (null == str) {
            return "";
        }
        try {
            // A malformed escape such as "%zz" throws IllegalArgumentException, which is not
            // caught here and reaches the caller.
            result = URLDecoder.decode(str, "UTF-8"); // 此处为java.net.URLDecoder

        } catch (UnsupportedEncodingException e) {

            e.printStackTrace();
        }
        return result;
    }


}
