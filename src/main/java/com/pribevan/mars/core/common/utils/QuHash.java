/*
 * Packs a string with a key check and a sum check into one encoded token, and unpacks it again.
 * Encrypt Base64-encodes the text and passes the key through XXTEA with a random number r2. It
 * then packs five comma-separated fields whose three numbers add up to 5000. Decrypt splits them
 * back and returns the text only if both the key and the sum match, else an empty string.
 */
package com.pribevan.mars.core.common.utils;

import android.util.Log;

import com.pribevan.mars.core.common.ujrandom.Random;

/**
 * 資料雜湊加密工具。
 */
public class QuHash
{

    static public String Encrypt(String s, String key)
    {
        String cypher = "";
        int r1 = Random.RandRange(0, 1000);
        int r2 = Random.RandRange(0, 1000);
        // Example: r1 = 300 and r2 = 700 give r3 = 4000; Decrypt rejects any token whose three
        // numbers do not sum to 5000.
        int r3 = 5000 - r1 - r2;
        try
        {
            String b64Plain = Base64Kit.Encode(s.getBytes());

            String key_cypher = XXTEA.Encrypt(key, Integer.toString(r2));

            // The field order r1, text, r2, key, r3 is what Decrypt reads as arr[0] to arr[4].
            cypher = Base64Kit.Trimmed_Encode(String.format("%d,%s,%d,%s,%d", r1, b64Plain, r2, key_cypher, r3).getBytes());
        } catch (Exception e)
        {
            e.printStackTrace();
        }

        return cypher;
    }

    static public String Decrypt(String s, String key)
    {
        String result;
        byte[] ret_Trimmed_Decode = Base64Kit.Trimmed_Decode(s);
        if (ret_Trimmed_Decode == null)
        {
            Log.e("NG", "Decrypt error 0");
            result = "";
        }
        else
        {
            String[] arr = new String(ret_Trimmed_Decode).split(",");
            // Any field count other than five, such as one caused by a comma inside a field, takes
            // the error 1 path.
            if (arr.length == 5)
            {
                try
                {
                    int r1 = Integer.parseInt(arr[0]);
                    String b64Plain = arr[1];
                    int r2 = Integer.parseInt(arr[2]);
                    String key_cypher = arr[3];
                    int r3 = Integer.parseInt(arr[4]);


                    // The r2 stored in the token itself is used for XXTEA, so this check passes
                    // only if the caller gives the same key string that was passed to Encrypt.
                    if (!XXTEA.Decrypt(key_cypher, Integer.toString(r2)).equals(key))
                    {
                        Log.e("NG", " Decrypt error 2");
                        result = "";
                    }
                    else if ((r1 + r2 + r3) != 5000)
                    {
                        Log.e("NG", "Decrypt error 3");
                        result = "";
                    }
                    else
                    {
                        result = new String(Base64Kit.Decode(b64Plain));
                    }
                } catch (IllegalArgumentException e)
                {
                    Log.e("NG", "Decrypt error 4");
                    result = "";
                }
            }
            else
            {
                Log.e("NG", " Decrypt error 1");
                result = "";
            }
        }

        return result;
    }
}
