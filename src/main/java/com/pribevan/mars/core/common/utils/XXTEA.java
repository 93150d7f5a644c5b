/*
 * Encrypts a string with XXTEA and returns it as text, and decrypts such text back. The UTF-8
 * bytes are packed little-endian into 32-bit words, with the byte length stored in the last word.
 * The words are encrypted with a 128-bit key built from the key string, then turned back into
 * bytes for Base64Kit. Decrypt reverses these steps and checks the recovered length, returning an
 * empty string on bad input.
 */
package com.pribevan.mars.core.common.utils;

import java.nio.charset.StandardCharsets;

/**
 * XXTEA 區塊加密, 文字以 Base64Kit.Trimmed_Encode 表示。
 */
public class XXTEA
{
    private static final int DELTA = 0x9E3779B9;

    static public String Encrypt(String data, String key)
    {
        byte[] bytes = data.getBytes(StandardCharsets.UTF_8);
        int[] v = new int[Ints(bytes.length)];
        for (int i = 0; i < bytes.length; i++)
        {
            // Byte i goes into word i/4 at bit offset 8*(i%4); for example, byte 5 sits in v[1],
            // bits 8 to 15.
            v[i >>> 2] |= (bytes[i] & 0xff) << ((i & 3) << 3);
        }
        // The packing loop never reaches the last word, because Ints adds one word for the length.
        // For example, 5 bytes fill v[0] and v[1], and v[2] holds 5.
        v[v.length - 1] = bytes.length;
        return Base64Kit.Trimmed_Encode(ToBytes(Encrypt(v, Key(key))));
    }

    static public String Decrypt(String data, String key)
    {
        byte[] bytes = data == null ? null : Base64Kit.Trimmed_Decode(data);
        // The decoded input must consist of whole words and have at least the two-word minimum,
        // that is 8 bytes.
        if (bytes == null || bytes.length < 8 || bytes.length % 4 != 0)
        {
            return "";
        }
        int[] v = new int[bytes.length >>> 2];
        for (int i = 0; i < bytes.length; i++)
        {
            v[i >>> 2] |= (bytes[i] & 0xff) << ((i & 3) << 3);
        }
        v = Decrypt(v, Key(key));
        int length = v[v.length - 1];
        // The recovered length must be non-negative and must need exactly this many words;
        // otherwise "" is returned. For example, an 8-byte input accepts only lengths 0 to 4, and
        // a 12-byte input only lengths 5 to 8.
        if (length < 0 || Ints(length) != v.length)
        {
            return "";
        }
        return new String(ToBytes(v), 0, length, StandardCharsets.UTF_8);
    }

    // data words plus one for the length, at least two words
    static private int Ints(int length)
    {
        // For example, 0 to 4 bytes need 2 words and 5 to 8 bytes need 3.
        return Math.max(2, ((length + 3) >>> 2) + 1);
    }

    static private int[] Key(String key)
    {
        byte[] bytes = key.getBytes(StandardCharsets.UTF_8);
        int[] k = new int[4];
        // Only the first 16 key bytes count; a shorter key leaves the remaining bits of k zero.
        for (int i = 0; i < bytes.length && i < 16; i++)
        {
            k[i >>> 2] |= (bytes[i] & 0xff) << ((i & 3) << 3);
        }
        return k;
    }

    static private byte[] ToBytes(int[] v)
    {
        byte[] bytes = new byte[v.length << 2];
        for (int i = 0; i < bytes.length; i++)
        {
            // This reverses the packing: word i/4 is shifted right by 8*(i%4) and its low byte is
            // kept.
            bytes[i] = (byte) (v[i >>> 2] >>> ((i & 3) << 3));
        }
        return bytes;
    }

    static private int MX(int sum, int y, int z, int p, int e, int[] k)
    {
        return (((z >>> 5) ^ (y << 2)) + ((y >>> 3) ^ (z << 4))) ^ ((sum ^ y) + (k[(p & 3) ^ e] ^ z));
    }

    static private int[] Encrypt(int[] v, int[] k)
    {
        int n = v.length - 1;
        int z = v[n], y, sum = 0, e, p;
        // The round count is 6 + 52 / words; for example, 2 words give 32 rounds and 14 words give
        // 9.
        int q = 6 + 52 / (n + 1);
        while (q-- > 0)
        {
            // Each round adds the constant to sum and mixes every word with its neighbours. The
            // last word wraps around to v[0], using p equal to n.
            sum += DELTA;
            e = (sum >>> 2) & 3;
            for (p = 0; p < n; p++)
            {
                y = v[p + 1];
                z = v[p] += MX(sum, y, z, p, e, k);
            }
            y = v[0];
            z = v[n] += MX(sum, y, z, p, e, k);
        }
        return v;
    }

    static private int[] Decrypt(int[] v, int[] k)
    {
        int n = v.length - 1;
        int z, y = v[0], e, p;
        int q = 6 + 52 / (n + 1);
        // sum starts at the total the encryption ended with and loses the constant each round, so
        // it reaches 0 after the same q rounds.
        int sum = q * DELTA;
        while (sum != 0)
        {
            e = (sum >>> 2) & 3;
            for (p = n; p > 0; p--)
            {
                z = v[p - 1];
                y = v[p] -= MX(sum, y, z, p, e, k);
            }
            z = v[n];
            // v[0] is undone last with p equal to 0, the reverse of the order used when
            // encrypting.
            y = v[0] -= MX(sum, y, z, p, e, k);
            sum -= DELTA;
        }
        return v;
    }
}
