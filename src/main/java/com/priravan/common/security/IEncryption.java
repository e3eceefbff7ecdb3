/*
 * Pairs a byte-array encrypt with its matching decrypt; either may throw.
 */
package com.priravan.common.security;

public interface IEncryption {
    public byte[] encrypt(byte[] content) throws Exception;

    public byte[] decrypt(byte[] content) throws Exception;
}
