/*
 * Holds stateless helpers: vector-matrix products on double arrays, conversion of an integer to a
 * least-significant-first bit list, and packing of bits into bytes in an order set by a
 * comparator. It also cleans up a two-row point array and truncates a key. extractByteKey feeds
 * its reordered bits to getKeyBytes.
 */
package com.dalrotia.misiglock.neurocrypt.algorithm;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;

public class NeurocryptUtil {
    protected static final int NUMBER_BITS_CONST = 4;
    /**
     * Multiplies row vector a by matrix b: result[j] is the sum over k of a[k] * b[k][j], with
     * length b[0].length. b[0] is read before the size check, so an empty b fails there. For a =
     * [1,2] and b = [[1,0,2],[0,1,3]], the result is [1,2,8].
     */
    public static double[] matrixMultiply(double[] a, double[][] b) {

        int aColumns = a.length; // A columns
        int bRows = b.length; // B rows
        int bColumns = b[0].length;

        if (aColumns != bRows) {
            throw new IllegalArgumentException("A:Rows: " + aColumns + " did not match B:Columns " + bRows + ".");
        }

        double[] resultant = new double[bColumns];
        for(int j = 0; j < bColumns; j++)
            for (int k = 0; k < aColumns; k++)
                resultant[j] += a[k] * b[k][j];
        return resultant;
    }
    /**
     * Multiplies matrix a by column vector b: entry j is row j of a dotted with b, one entry per
     * row of a. Throws IllegalArgumentException when b.length differs from a[0].length.
     */
    public static double[] matrixMultiply(double[][] a, double[] b) {

        int aRows = a.length; // A rows
        int aColumns = a[0].length; // A columns
        int bRows = b.length; // B rows

        if (aColumns != bRows) {
            throw new IllegalArgumentException("A:Rows: " + aColumns + " did not match B:Columns " + bRows + ".");
        }

        double[] resultant = new double[aRows];
        for(int j = 0; j < aRows; j++)
            for (int k = 0; k < aColumns; k++)
                resultant[j] += a[j][k] * b[k];
        return resultant;
    }

    /**
     * Bits come out least significant first and are then zero-padded to numberBits. Larger values
     * are not truncated, and de <= 0 gives only zeros. For de = 6 and numberBits = 4, the result
     * is [0,1,1,0].
     */
    public static ArrayList<Byte> de2bi(int de, int numberBits) {
        ArrayList<Byte> bit_str = new ArrayList<>();
        while (de > 0) {
            bit_str.add((byte) (de % 2));
            de /= 2;
        }
        while (bit_str.size() < numberBits) {
            bit_str.add((byte) 0);
        }
        return bit_str;
    }
    /**
     * Packs bits, expected to be 0 or 1, most significant first into bits.length/8 bytes and drops
     * any leftover bits. For example, 1,0,1,0,0,0,0,1 gives 0xA1.
     */
    public static byte[] getKeyBytes(byte[] bits)
    {
        byte[] result = new byte[bits.length/8];
        int len = result.length*8;
        int part=0;
        int bitcounter=7;
        int j=0;
        for(int i=0; i < len; i++)
        {
            part = (int) (part + bits[i] * Math.pow(2, bitcounter));
            bitcounter--;
            if(bitcounter<0)
            {
                bitcounter=7;
                result[j] = (byte) (part & 0xff);
                part = 0;
                j++;
            }
        }
        return  result;
    }

    public static byte[] extractByteKey(ArrayList<Byte> bitvector, Comparator<Integer> comparator) {
        // Extracting the key from the bit vector

        // order the bit positions with the given comparator
        Integer[] indexes = new Integer[bitvector.size()];
        for (int i = 0; i < indexes.length; i++) {
            indexes[i] = i;
        }
        // key[i] below takes the bit at the i-th index in this order; the comparator sees indexes,
        // not bit values.
        Arrays.sort(indexes, comparator);

        // collect the bits in sorted order and pack them into bytes
        byte[] key = new byte[bitvector.size()];
        for( int i = 0; i< key.length; i++) {
            key[i] = bitvector.get(indexes[i]);
        }
        return getKeyBytes(key);
    }

    /**
     * Keeps at most the first 120 columns of a two-row point array, where -2 in either row marks a
     * separator, and collapses each run of consecutive separators into one. pointsIn[1] must be at
     * least as long as the length used.
     */
    public static float[][] preparePoints(final float[][] pointsIn) {
        final int len = Math.min(pointsIn[0].length, 120);
        boolean counting = false;
        int count = 0;
        // count repeated -2 separator points, which are dropped below
        for (int i = 0; i < len; i++) {
            // Each separator after the first in a run adds one to count. For example, P,-2,-2,-2,Q
            // gives count 2 and the output P,-2,Q.
            if (pointsIn[0][i] == -2 || pointsIn[1][i] == -2) {
                if (counting) {
                    count++;
                }
                counting = true;
            } else {
                counting = false;
            }
        }



        float[][] points = new float[2][len - count];
        int j = 0;
        counting = true;
        for (int i = 0; i < len; i++) {
            if (pointsIn[0][i] != -2 && pointsIn[1][i] != -2) {
                counting = true;
            }
            if(counting) {
                points[0][j] = pointsIn[0][i];
                points[1][j] = pointsIn[1][i];
                j++;
            }
            // Clearing counting after a separator is copied skips the separators that follow,
            // until a regular point sets it again.
            if (pointsIn[0][i] == -2 || pointsIn[1][i] == -2) {
                counting = false;
            }
        }
        return points;
    }

    /**
     * A negative keyLength makes new byte[len] throw NegativeArraySizeException.
     */
    public static byte[] trimKey(byte[] key, int keyLength) {
        // Set the truncation length
        // take the whole key if truncation length is bigger than the key length
        int len = key.length < keyLength ? key.length : keyLength;

        byte[] result = new byte[len];
        for(int i=0; i < len; i++) {
            result[i] = key[i];
        }
        return result;
    }
}
