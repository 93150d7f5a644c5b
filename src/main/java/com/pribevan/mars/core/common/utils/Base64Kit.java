/*
 * Wraps android.util.Base64 with NO_WRAP for standard and URL-safe encoding. URL-safe encoding
 * swaps '+' and '/' for '-' and '_' after standard encoding. Trimmed_Encode then strips the
 * trailing '=' padding. Trimmed_Decode reverses the swap, pads back to a multiple of four and
 * decodes, using private string helpers for padding and trimming.
 */
package com.pribevan.mars.core.common.utils;

import android.util.Base64;

public class Base64Kit
{
    /** 將 byte[] 進行 URL-safe Base64 編碼並移除填白 */
    static public String Trimmed_Encode(byte[] bytes)
    {
        return TrimEnd(Urlsafe_Encode(bytes), '=');
    }

    /** 將 URL-safe Base64 編碼字串的填白補上並解碼 */
    static public byte[] Trimmed_Decode(String UrlEncoded)
    {
        byte[] bs = null;
        try
        {
            // Restores the standard alphabet before decoding.
            String Base64EncodedText = UrlEncoded.replace('-','+').replace('_','/');

            Base64EncodedText = Base64EncodedText.trim();

            // Pad count example: length 10 gives (4-2)%4 = 2, so two '=' make length 12, and
            // length 8 gives (4-0)%4 = 0.
            bs = Decode(PadRight(Base64EncodedText,
                Base64EncodedText.length() + ((4-Base64EncodedText.length() % 4) % 4),'='));

        } catch (Exception e)
        {
            // bs is still null here, so any decode failure returns null.
            return bs;
        }
        return bs;
    }

    /** 將byte[]進行Base64編碼 */
    static public String Encode(byte[] input)
    {
        return Base64.encodeToString(input, Base64.NO_WRAP);
    }

    /** 將Base64編碼字串進行解碼 */
    static public byte[] Decode(String input)
    {
        return Base64.decode(input, Base64.NO_WRAP);
    }

    /** Base64 編碼並將 '+'、'/' 代換為 '-'、'_' */
    static public String Urlsafe_Encode(byte[] bytes)
    {
        return Base64.encodeToString(bytes, Base64.NO_WRAP)
                .replace('+', '-').replace('/', '_');
    }

    /** 將 '-'、'_' 還原為 '+'、'/' 後進行 Base64 解碼 */
    static public byte[] Urlsafe_Decode(String UrlEncoded)
    {
        return Base64.decode(UrlEncoded.replace('-', '+').replace('_', '/'),
            Base64.NO_WRAP);
    }


    static private String PadRight(String s, int n, char c)
    {
        // Left-justifies s to width n, then turns every space into c, including any spaces already
        // inside s.
        return String.format("%1$-" + n + "s", s).replace(' ', c);
    }

    static private String PadLeft(String s, int n, char c)
    {
        return String.format("%1$" + n + "s", s).replace(' ', c);
    }

    static private String TrimEnd2(String s, String suffix)
    {
        return s.endsWith(suffix)?
                s.substring(0, s.length() -suffix.length()):s;
    }

    static private String TrimFront(String text, char character)
    {
        if(!text.isEmpty()){
            String normalizedText = text.trim();
            int index = 0;
            // Counts the leading run of character after whitespace is trimmed.
            while(index < normalizedText.length() && normalizedText.charAt(index) == character){
                index++;
            }
            text = normalizedText.substring(index).trim();
        }
        return text;
    }

    static private String TrimEnd(String text, char character)
    {
        if(!text.isEmpty()){
            String NormalizedText = text.trim();
            int    index = NormalizedText.length()-1;

            // Scans back from the last char to the first one that is not character: "QUJD=="
            // becomes "QUJD", and a string made only of character becomes "".
            do{
                if(NormalizedText.charAt(index)!= character)
                {
                    text = NormalizedText.substring(0,index+1).trim();
                    return text;
                }
                --index;
            }while(index>=0);
            text = "";
        }
        return text;
    }

    static public String TrimAll(String text, char character)
    {
        // Strips whitespace and character from both ends.
        String normalizedText = TrimFront(text, character);
        return  TrimEnd(normalizedText, character);
    }
};
