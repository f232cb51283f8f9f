/*
 * Computes Hamming-style parity bits for data bytes and uses them to correct one flipped data bit.
 * The encode methods derive three parity bits per 4-bit nibble or four per byte. The fix methods
 * recompute parity on the received data, XOR it with the stored bits into a syndrome, and flip the
 * data bit that syndrome names. The array methods apply these per byte, keeping data and check
 * bits in separate arrays that are paired by index.
 */
package com.dalrotia.misiglock.neurocrypt.algorithm;

public class HammingCode {
    public static void main(String[] args) {
        System.out.println("4bit expect: 2 get: " + encode4Bit((byte) 0xA));
        System.out.println("4bit expect: 7 get: " + encode4Bit((byte) 0xF));
        System.out.println("4bit expect: 0 get: " + encode4Bit((byte) 0x0));
        System.out.println("4bit expect: 5 get: " + encode4Bit((byte) 0x5));
        System.out.println("8bit expect: 2 get: " + encode8Bit((byte) 0x0A));
        System.out.println("8bit expect: 7 get: " + encode8Bit((byte) 0x0F));
        System.out.println("8bit expect: 0 get: " + encode8Bit((byte) 0x00));
        System.out.println("8bit expect: 5 get: " + encode8Bit((byte) 0x05));
        System.out.println("8bit expect: 4 get: " + encode8Bit((byte) 0xAA));
        System.out.println("8bit expect: 7 get: " + encode8Bit((byte) 0x55));
        System.out.println("8bit expect: 3 get: " + encode8Bit((byte) 0xFF));
        System.out.println("byte4bit expect: 18 get: " + encodeByte4Bit((byte) 0xAA));
        System.out.println("byte4bit expect: 45 get: " + encodeByte4Bit((byte) 0x55));
        System.out.println("byte4bit expect: 63 get: " + encodeByte4Bit((byte) 0xFF));

        System.out.println("fix4Bit expect: 15 get: " + fix4Bit((byte) 0x7, encode4Bit((byte) 0xF)));
        System.out.println("fix4Bit expect: 11 get: " + fix4Bit((byte) 0xF, encode4Bit((byte) 0xB)));
        System.out.println("fix4Bit expect: 3 get: " + fix4Bit((byte) 0x1, encode4Bit((byte) 0x3)));
        System.out.println("fix4Bit expect: 6 get: " + fix4Bit((byte) 0x7, encode4Bit((byte) 0x6)));
        System.out.println("fixByte4Bit expect: 85 get: " + fixByte4Bit((byte) 0x44, encodeByte4Bit((byte) 0x55)));
        System.out.println("fix8Bit expect: 15 get: " + fix8Bit((byte) 0x7, encode8Bit((byte) 0xF)));
        System.out.println("fix8Bit expect: 11 get: " + fix8Bit((byte) 0xF, encode8Bit((byte) 0xB)));
        System.out.println("fix8Bit expect: 3 get: " + fix8Bit((byte) 0x1, encode8Bit((byte) 0x3)));
        System.out.println("fix8Bit expect: 6 get: " + fix8Bit((byte) 0x7, encode8Bit((byte) 0x6)));
        System.out.println("fix8Bit expect: 31 get: " + fix8Bit((byte) 0xF, encode8Bit((byte) 0x1F)));
        System.out.println("fix8Bit expect: 32 get: " + fix8Bit((byte) 0x24, encode8Bit((byte) 0x20)));
        System.out.println("fix8Bit expect: 64 get: " + fix8Bit((byte) 0x0, encode8Bit((byte) 0x40)));
        System.out.println("fix8Bit expect: -128 get: " + fix8Bit((byte) 0x81, encode8Bit((byte) 0x80)));
    }
    /**
     * Bit 0 = d0^d1^d3, bit 1 = d0^d2^d3 and bit 2 = d1^d2^d3, where dN is bit N of b; bits above
     * 3 are ignored. For 0xA (d1 and d3 set) the bits are 0, 1, 0, giving 2.
     */
    protected static byte encode4Bit(byte b) {
        byte res = 0;
        res = (byte) (((b & 0x1) ^ ((b & 0x2) >> 1 ) ^ ((b & 0x8) >> 3))<<0);
        res = (byte) (((b & 0x1) ^ ((b & 0x4) >> 2 ) ^ ((b & 0x8) >> 3+0))<<1 | res);
        res = (byte) ((((b & 0x2) >> 1 ) ^ ((b & 0x4) >> 2 ) ^ ((b & 0x8) >> 3))<<2 | res);

        return res;
    }
    /**
     * Low-nibble check bits go in bits 0-2 and high-nibble check bits in bits 3-5, so the result
     * is 0 to 63. The sign extension of b >> 4 does no harm because encode4Bit reads only bits
     * 0-3. For 0x55 each nibble gives 5, so 5 << 3 | 5 = 45.
     */
    protected static byte encodeByte4Bit(byte b) {
        byte res = encode4Bit(b);
        res = (byte) (encode4Bit((byte) (b >> 4)) << 3 | res);
        return res;
    }
    /**
     * Bit 0 covers d0,d1,d3,d4,d6; bit 1 covers d0,d2,d3,d5,d6; bit 2 covers d1,d2,d3,d7; bit 3
     * covers d4,d5,d6,d7. Each data bit therefore falls in a distinct set of groups, and fix8Bit
     * uses that set as its syndrome.
     */
    protected static byte encode8Bit(byte b) {
        byte res = 0;
        res = (byte) (((b & 0x1) ^ ((b & 0x2) >> 1 ) ^ ((b & 0x8) >> 3) ^ ((b & 0x10) >> 4) ^ ((b & 0x40) >> 6))<<0);
        res = (byte) (((b & 0x1) ^ ((b & 0x4) >> 2 ) ^ ((b & 0x8) >> 3+0) ^ ((b & 0x20) >> 5) ^ ((b & 0x40) >> 6))<<1 | res);
        res = (byte) ((((b & 0x2) >> 1 ) ^ ((b & 0x4) >> 2 ) ^ ((b & 0x8) >> 3) ^ ((b & 0x80) >> 7 ))<<2 | res);
        res = (byte) ((((b & 0x10) >> 4 ) ^ ((b & 0x20) >> 5 ) ^ ((b & 0x40) >> 6) ^ ((b & 0x80) >> 7 ))<<3 | res);
        return res;
    }

    /**
     * A syndrome with two or more bits set names the data bit shared by those groups. A zero
     * syndrome, or one with a single bit set (a corrupted check bit), leaves b unchanged. For
     * example, sent 0xF has check 7 and received 0x7 has check 0, so r = 7, and flipping 0x8
     * restores 0xF.
     */
    protected static byte fix4Bit(byte b, byte c) {
        byte r = (byte) (encode4Bit(b) ^ c);

        switch(r) {
            case 0x3:
                b = (byte) (b ^ (0x1));
                break;
            case 0x5:
                b = (byte) (b ^ (0x2));
                break;
            case 0x6:
                b = (byte) (b ^ (0x4));
                break;
            case 0x7:
                b = (byte) (b ^ (0x8));
                break;
            default:
                break;
        }
        return b;
    }

    protected static byte fixByte4Bit(byte b, byte c) {
        // The & 0xf keeps the sign bits of b out of the high nibble. For b = 0x44 and c = 45, the
        // low nibble 4 has check 6, and 6 ^ 5 = 3 flips bit 0. Both halves become 5, giving 0x55.
        byte res = fix4Bit((byte) (b & 0xf), (byte) (c & 0x7));
        res = (byte) (fix4Bit((byte) (b >> 4 & 0xf), (byte) (c >> 3 & 0x7)) << 4 | res);
        return res;
    }

    /**
     * Syndromes 3, 5, 6, 7, 9, 0xa, 0xb and 0xc name data bits 0 to 7; any other value leaves b
     * unchanged.
     */
    protected static byte fix8Bit(byte b, byte c) {
        byte r = (byte) (encode8Bit(b) ^ c);

        switch(r) {
            case 0x3:
                b = (byte) (b ^ (0x1));
                break;
            case 0x5:
                b = (byte) (b ^ (0x2));
                break;
            case 0x6:
                b = (byte) (b ^ (0x4));
                break;
            case 0x7:
                b = (byte) (b ^ (0x8));
                break;
            case 0x9:
                b = (byte) (b ^ (0x10));
                break;
            case 0xa:
                b = (byte) (b ^ (0x20));
                break;
            case 0xb:
                b = (byte) (b ^ (0x40));
                break;
            case 0xc:
                b = (byte) (b ^ (0x80));
                break;
            default:
                break;
        }
        return b;
    }

    public static byte[] encode4Bit(byte[] arr) {
        byte[] res = new byte[arr.length];
        for(int i = 0; i < arr.length; i++) {
            res[i] = encodeByte4Bit(arr[i]);
        }
        return res;
    }
    public static byte[] encode8Bit(byte[] arr) {
        byte[] res = new byte[arr.length];
        for(int i = 0; i < arr.length; i++) {
            res[i] = encode8Bit(arr[i]);
        }
        return res;
    }

    /**
     * checkbits must come from encode4Bit(byte[]) and be at least as long as arr, because index i
     * of each array is paired. decode8Bit likewise expects the output of encode8Bit(byte[]).
     */
    public static byte[] decode4Bit(byte[] arr, byte[] checkbits) {
        byte[] res = new byte[arr.length];
        for(int i = 0; i < arr.length; i++) {
            res[i] = fixByte4Bit(arr[i], checkbits[i]);
        }
        return res;
    }
    public static byte[] decode8Bit(byte[] arr, byte[] checkbits) {
        byte[] res = new byte[arr.length];
        for(int i = 0; i < arr.length; i++) {
            res[i] = fix8Bit(arr[i], checkbits[i]);
        }
        return res;
    }

}
