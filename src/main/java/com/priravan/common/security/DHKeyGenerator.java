package com.priravan.common.security;

import com.priravan.common.util.MD5;

import java.math.BigInteger;
import java.security.SecureRandom;
import java.util.Random;

/*****
 * Utility classes for performing Diffie-Hellman key exchange. 
 */
public class DHKeyGenerator {
    
    private BigInteger prime;      // prime number.
    private BigInteger m;          // the second parameter.
    private BigInteger exponent;   // 'a' in the algorithm.
    private BigInteger x;          // prime^a mod m
    private byte [] key;           // secret key
    private String hexKey;         // have this key to generate encrypting key.
    
    BigInteger bi; //y^a mod m
    BigInteger y; //peer's public value
    
    public DHKeyGenerator(int keyLen) {        
        Random rdm = new SecureRandom();
        byte []tmp = new byte[keyLen];
        
        rdm.nextBytes(tmp);
        tmp[0] &= 0x3f;    //prime number will take 512 bits
        tmp[keyLen-1] |= 0x01;   //last number must be odd
        //because a prime can not be even; very important
        prime = new DHEncryption.DHBigInteger(tmp);
           
        rdm.nextBytes(tmp);
        tmp[0] &= 0x7f;
        tmp[0] |= 0x40;
        tmp[keyLen-1] |= 0x01;
        m = new DHEncryption.DHBigInteger(tmp);
             
        //a number will take 512bits (reset the highest bit)
        rdm.nextBytes(tmp);
        tmp[0] &= 0x7f;
        tmp[keyLen-1] |= 0x01;
        exponent = new DHEncryption.DHBigInteger(tmp);
        x = prime.modPow(exponent, m);
    }
    
    public DHKeyGenerator(DHEncryption.DHBigInteger prime, DHEncryption.DHBigInteger M, int defaultKeyLen) {
        this.prime = prime;
        this.m = M;
        
        Random rdm = new SecureRandom();
        byte []tmp = new byte[defaultKeyLen];
        //a number will take 512bits (reset the highest bit)
        rdm.nextBytes(tmp);
        tmp[0] &= 0x7f;
        tmp[defaultKeyLen-1] |= 0x01;
        this.exponent = new DHEncryption.DHBigInteger(tmp);
        this.x = this.prime.modPow(this.exponent, m);
    }
    
    public DHKeyGenerator(DHEncryption.DHBigInteger p, DHEncryption.DHBigInteger g, DHEncryption.DHBigInteger a) {
        this.prime = p;
        this.m = g;
        this.exponent = a;
        this.x = this.prime.modPow(this.exponent, this.m);
    }
    
    /**
     * Get the DH encryption prime
     * @return
     */
    public BigInteger getPrime(){
        return prime;
    }
    
    /**
     * Get the M which applied on DH key generating algorithm.
     * @return
     */
    public BigInteger getM() {
        return m;
    }
    
    /**
     * Gets the x(=prime^exponent mod M)
     * @return BigInteger
     */
    public BigInteger getX(){
        return x;
    }
    
    
    /**
     * Gets secret key.
     * @return Null if not generated.
     */
    public byte [] getSecretKey(){
        return key;
    }
    
    public String getSecretKeyStr() {
        return hexKey;
    }
    
    public BigInteger getExponent() {
        return exponent;
    }
    
    /**
     * Gets y^exponent mod M
     * @return BigInteger
     */
    public BigInteger getK() {
        return bi;
    }
    
    /**
     * Gets the peer's y
     * @return
     */
    public BigInteger getB() {
        return y;
    }
    
   
    /**
     * this key can be used for encryption
     * @param y the peer's public value
     * this is the important part for the algorithm
     */
    public void genSecretKey(DHEncryption.DHBigInteger y){
        this.y = y;
        
        //generate the key
        bi = y.modPow(exponent, m);
        key = MD5.encode(bi.toByteArray());
        
        StringBuffer md5StrBuff = new StringBuffer();
        String hstr;
        for (int i = 0; i < key.length; i ++) {
            hstr = Integer.toHexString((int)(key[i] & 0x00ff));
            if (hstr.length() == 1) {
                md5StrBuff.append('0').append(hstr);
            } else {
                md5StrBuff.append(hstr);
            }
        }
        
        hexKey = md5StrBuff.toString();
        key = hexKey.getBytes();
    }
}
