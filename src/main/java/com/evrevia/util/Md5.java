package com.evrevia.util;

/**
 * Implementation of the Message Digest MD5.
 */
public class Md5 {

	private static final int[] shiftAmounts = { 7, 12, 17, 22, 5, 9, 14, 20, 4, 11, 16, 23,  6, 10, 15, 21 };

	private final static int[] sineTable = new int[64];
	
	static {
		for( int i=0; i<64; i++ ) {
			// This is floor(2^32 * |sin(i+1)|). The long cast keeps the full 32-bit value before
			// it is narrowed to int bits.
			sineTable[i] = (int) (long) ( ((long) 1 << 32) * Math.abs(Math.sin(i + 1)) );
		}
	}
	
	/**
	 * Preprocess the message and perform the actual computation
	 * @param data - the message to be digested
	 * @return the derived hashed value
	 */
	public static byte[] md5Digest( byte[] data ) {
		
		int len = data.length;
		
		//  The 1 means at least one byte added, the +8 is to include the counter in the same place. This uses integer division, so the decimal is just dropped
	    int bytesRequiredInMessage = (((len + 8) >>> 6) + 1) << 6;	
		// Holds only the padding that follows data, so the input is never copied.
		byte[] message = new byte[bytesRequiredInMessage - len];

		//  First we prepare the message by padding it
		message[0] = (byte)128; // Pad the message with 1 bit at the end of the data, followed by enough zero bits to fit the next 8 bytes

		long lengthInBits = ((long) len) << 3;
		for( int i=0; i<8; i++ ) {
			message[message.length-8+i] = (byte) lengthInBits;	//  Overflow truncates higher bits
			lengthInBits >>>= 8;
		}
		
		//  Initialize starting values
		int a0 = 0x67452301;
		int b0 = 0xefcdab89;
		int c0 = 0x98badcfe;
		int d0 = 0x10325476;
		int[] m = new int[0x10];

		for( int i=0; i < bytesRequiredInMessage >>> 6; i++ ) {

			//  Message length is multiple of 64 bytes

			// First, convert the content to little endian format that we use
			int cc = i << 6;
			for( int j=0; j<0x40; j++, cc++ ) {
				// Four passes shift bytes in from the top, which leaves each word little-endian;
				// the <<24 drops the sign extension of negative bytes.
				m[j >>> 2] = ((cc < len ? data[cc] : message[cc - len]) << 24) | (m[j >>> 2] >>> 8);
			}

			int a = a0;
			int b = b0;
			int c = c0;
			int d = d0;
			int mc;
			int iNext;

			//  Main calculation function
			for( int j=0; j<0x40; j++ ) {

				// Four rounds of various variables (j >>> 4 == j / 16)
				switch(j >>> 4) {
					case 0:
						//  F == (B ∧ C) ∨ (∼B ∧ D)
						mc = (b & c) | (~b & d);
						iNext = j;
						break;
					case 1:
						//  G == (B ∧ D) ∨ (C ∧ ∼D)
						mc = (b & d) | (c & ~d);
						iNext = (5 * j + 1) & 0x0f;
						break;
					case 2:
						//  H = (B ⊕ C ⊕ D)
						mc = b ^ c ^ d;
						iNext = (3 * j + 5) & 0x0f;
						break;
					default:
						//  I = C ⊕ (B ∨ ∼D)
						mc = c ^ (b | ~d);
						iNext = (j << 3) - j & 0x0f;
				}

				mc += a + m[iNext] + sineTable[j];
				
				// Shift the bits around (this is the final equation used for the algorithm)
				mc = b + Integer.rotateLeft(mc, shiftAmounts[(j >>> 2) & 0x0c | j & 0x03]);

				a = d;
				d = c;
				c = b;
				b = mc;
			}

			a0 += a;
			b0 += b;
			c0 += c;
			d0 += d;
		}

		byte[] result = new byte[0x10];
		int cc = 0;

		for( int i = 0; i<4; i++ ) {

			// Each word is emitted low byte first.
			int x = (i == 0 ? a0 : i == 1 ? b0 : i == 2 ? c0 : d0);

			for( int j=0; j<4; j++ ) {
				result[cc++] = (byte) x;
				x = x >>> 8;
			}
		}
		
		return result;
	}

    public static String toHex(byte[] bytes) {
        StringBuilder builder = new StringBuilder();
        for(int i = 0; i < bytes.length; i++) {
            builder.append(String.format("%02X", bytes[i] & 0xff));
        }
        return builder.toString();
    }

}
