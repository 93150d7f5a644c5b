/*
 * Makes pseudo-random ints with a static linear congruential step seeded from the clock.
 */
package com.pribevan.mars.core.common.ujrandom;

public class Random
{
    static private int _holdRand = (int) (System.currentTimeMillis() % ((long) Integer.MAX_VALUE + 1));

    static private int _Rand()
    {
        _holdRand = _holdRand * 214013 + 2531011;
        // Int overflow wraps modulo 2^32, and the shift and mask keep 15 bits, so results are
        // 0..32767.
        return (_holdRand >> 16) & 0x7fff;
    }

    static public int RandInt(int v)
    {
        return v <= 0 ? 0 : _Rand() % v;
    }

    static public int RandRange(int min, int max)
    {
        return min + RandInt(max - min);
    }

    static public int GetRandom()
    {
        return _Rand() % 100;
    }
}
