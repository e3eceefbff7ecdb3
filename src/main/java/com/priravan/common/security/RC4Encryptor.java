/*
 * Implements the RC4 stream cipher. The constructor mixes the key into a 256-byte permutation
 * once, and each encrypt call XORs the input with a keystream drawn from a copy of that
 * permutation.
 */
package com.priravan.common.security;

/**
 * RC4 encryption algorithm. 
 */
public class RC4Encryptor {
    
    private static final int N = 256;
    
    private byte[] mKey;
    
    private byte[] mState;
    
    public RC4Encryptor(byte[] key) {
        mKey = key;
        mState = new byte[N];
        
        int i = 0, j = 0;
        
        for (i = 0; i < mState.length; i ++) {
            mState[i] = (byte) (i & 0xff);
        }
        
        for (i = 0; i < mState.length; i ++) {
            // Bytes are signed, so the sum can be negative; % 256 followed by & 0xff keeps j in
            // 0..255, so -5 becomes 251. The key must be non-empty, or % mKey.length throws.
            j = (mState[i] + j + mKey[i % mKey.length]) % mState.length & 0xff;
            swap(mState, i, j);
        }
               
    }
    
    public byte[] getKey() {
        return mKey;
    }
    
    private void swap(byte[] array, int i, int j) {
        byte temp = array[i];
        array[i] = array[j];
        array[j] = temp;
    }

    public byte[] encrypt(byte[] source) {
        int i = 0, j = 0;
        byte[] dest = new byte[source.length];
        // Working on a clone leaves mState untouched, so every call restarts the keystream and
        // decrypting a message needs a separate call over exactly that message.
        byte[] state = mState.clone();
        
        for (int k = 0; k < source.length; k ++) {
            i ++;
            
            i %= state.length;
            j = (state[i] + j) % state.length & 0xff;

            swap(state, i, j);

            dest[k] = (byte) (source[k] ^ state[(state[i] + state[j]) % state.length & 0xff]);
        }
        
        return dest;
    }

    public byte[] decrypt(byte[] source) {
        return encrypt(source);
    }
}
