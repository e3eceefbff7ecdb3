package com.priravan.common.security;

import com.priravan.common.util.Base64;
import com.priravan.common.util.LogUtils;

import java.io.UnsupportedEncodingException;
import java.math.BigInteger;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * Diffie-Hellman encryption algorithm.
 */
public class DHEncryption implements IEncryption {

    public static void test() {
        DHEncryption client = DHEncryption.asClient();
        DHEncryption server = DHEncryption.asServer(client.getPublicKey());
        client.setPublicKeyB(server.getPublicKey());

        String content1 = "What the hell!";
        String content2 = "Are you kidding me?";

        try {
            byte[] e1 = client.encrypt(content1.getBytes("UTF-8"));

            LogUtils.d(new String(e1, "UTF-8"));

            byte[] e2 = server.decrypt(e1);

            LogUtils.d(new String(e2, "UTF-8"));

            byte[] e3 = server.encrypt(content2.getBytes("UTF-8"));

            LogUtils.d(new String(e3, "UTF-8"));

            byte[] e4 = client.decrypt(e3);

            LogUtils.d(new String(e4, "UTF-8"));
        } catch (UnsupportedEncodingException e) {
            LogUtils.e(e);
        } catch (EncryptorNotReadyException e) {
            LogUtils.e(e);
        }
    }

    private static final int KEY_LENGTH = 64;

    private boolean mIsSponsor;
    private DHKeyGenerator mKeyGenerator;
    private RC4Encryptor mEncryptor;

    private DHEncryption() {

    }

    /**
     * Use this method to construct an encryption manager as a client (sponsor).
     * 
     * @return DHEncryption
     */
    public static DHEncryption asClient() {
        DHEncryption ins = new DHEncryption();
        ins.mIsSponsor = true;
        ins.mKeyGenerator = new DHKeyGenerator(KEY_LENGTH);

        return ins;
    }

    /**
     * Use this method to construct an encryption manager as a client (sponsor)
     * with overriding preset keys.
     * 
     * @return DHEncryption
     */
    public static DHEncryption asClient(DHBigInteger p, DHBigInteger g, DHBigInteger x) {
        DHEncryption ins = new DHEncryption();
        ins.mIsSponsor = true;
        ins.mKeyGenerator = new DHKeyGenerator(p, g, x);

        return ins;
    }

    public static class EncryptorNotReadyException extends Exception {
        private static final long serialVersionUID = 7513257377273133485L;

        public EncryptorNotReadyException() {
            super("S-Key not ready yet to start Midas.");
        }
    }

    /**
     * Use this method to construct a predefined encryption manager as a client (sponsor).
     * 
     * @param midasSecretKey The midas secret key within base64 string format.
     * @return DHEncryption, or null if the key is null
     */
    public static DHEncryption asClient(String midasSecretKey) {
        if (null == midasSecretKey) {
            return null;
        }

        DHEncryption ins = new DHEncryption();
        ins.mIsSponsor = true;

        byte[] midasKey = Base64.decode(midasSecretKey);
        ins.mEncryptor = new RC4Encryptor(midasKey);
        return ins;
    }

    /**
     * Use this method to construct an encryption manager as a server (answerer).
     * 
     * @param publicKey The public key "p, g, x" from client side.
     * @return DHEncryption, or null if the public key cannot be parsed
     */
    public static DHEncryption asServer(String publicKey) {
        DHEncryption ins = new DHEncryption();
        ins.mIsSponsor = false;
        try {
            JSONArray jsonArr = new JSONArray(publicKey);
            DHBigInteger p = new DHBigInteger(Base64.decode(jsonArr.getString(0)));
            DHBigInteger g = new DHBigInteger(Base64.decode(jsonArr.getString(1)));
            DHBigInteger x = new DHBigInteger(Base64.decode(jsonArr.getString(2)));

            ins.mKeyGenerator = new DHKeyGenerator(p, g, KEY_LENGTH);
            ins.mKeyGenerator.genSecretKey(x);
            ins.mEncryptor = new RC4Encryptor(ins.mKeyGenerator.getSecretKey());
        } catch (JSONException e) {
            LogUtils.e(e);
            ins = null;
        }
        return ins;
    }

    /**
     * Get the public key generated from this encryption, the client sponsor will get "p, g, x", while the server answerer will get "y".
     * 
     * @return String
     */
    public String getPublicKey() {
        String publicKey = null;

        if (null == mKeyGenerator) {
            LogUtils.e("This encryption never initializes a key pair.");
        } else {
            if (mIsSponsor) {
                BigInteger p, g, x;
                p = mKeyGenerator.getPrime();
                g = mKeyGenerator.getM();
                x = mKeyGenerator.getX();
                if ((p == null) || (g == null) || (x == null)) {
                    return null;
                }

                try {
                    JSONArray jsonArr = new JSONArray();
                    jsonArr.put(0, Base64.encodeToString(p.toByteArray()));
                    jsonArr.put(1, Base64.encodeToString(g.toByteArray()));
                    jsonArr.put(2, Base64.encodeToString(x.toByteArray()));
                    publicKey = jsonArr.toString();
                } catch (JSONException e) {
                    LogUtils.e(e);
                }
            } else {
                BigInteger x = mKeyGenerator.getX();
                if (x != null) {
                    publicKey = Base64.encodeToString(x.toByteArray());
                }
            }
        }

        return publicKey;
    }

    /**
     * Get the secret key generated from this encryption.
     * 
     * @return String
     */
    public String getSecretKey() {
        return null == mKeyGenerator ? null : mKeyGenerator.getSecretKeyStr();
    }

    /**
     * Set the peer's public key 'y' for composing the shared secret key.
     * 
     * @param publicKeyY The public key 'y' of peer.
     */
    public void setPublicKeyB(String publicKeyY) {
        if (mIsSponsor && (null != publicKeyY)) {
            try {
                byte[] y = Base64.decode(publicKeyY);
                DHBigInteger bigY = new DHBigInteger(y);

                mKeyGenerator.genSecretKey(bigY);
                mEncryptor = new RC4Encryptor(mKeyGenerator.getSecretKey());
            } catch (Exception e) {
                LogUtils.e(e);
            }
        }
    }

    public DHKeyGenerator getKeyGenerator() {
        return mKeyGenerator;
    }

    @Override
    public byte[] encrypt(byte[] content) throws EncryptorNotReadyException {
        if (null == mEncryptor) {
            throw new EncryptorNotReadyException();
        }
        return mEncryptor.encrypt(content);
    }

    @Override
    public byte[] decrypt(byte[] content) throws EncryptorNotReadyException {
        if (null == mEncryptor) {
            throw new EncryptorNotReadyException();
        }
        return mEncryptor.decrypt(content);
    }

    public static class DHBigInteger extends BigInteger {

        private static final long serialVersionUID = -8496502876943602436L;

        public DHBigInteger(byte[] val) {
            super(val);
        }

        public DHBigInteger(int signum, byte[] magnitude) {
            super(signum, magnitude);
        }

        public DHBigInteger(int bitLength, int certainty, Random rnd) {
            super(bitLength, certainty, rnd);
        }

        public DHBigInteger(int numBits, Random rnd) {
            super(numBits, rnd);
        }

        public DHBigInteger(String val, int radix) {
            super(val, radix);
        }

        public DHBigInteger(String val) {
            super(val);
        }

        @Override
        public byte[] toByteArray() {
            return bigInt2Bytes(super.toByteArray());
        }

        @Override
        public DHBigInteger modPow(BigInteger exponent, BigInteger m) {
            BigInteger bi = super.modPow(exponent, m);
            return new DHBigInteger(bi.toString());
        }
        
        private byte[] bigInt2Bytes(byte[] bi) {
            /** Left-pads arrays shorter than KEY_LENGTH with zero bytes. */
            int fillCnt = KEY_LENGTH - bi.length;
            if (fillCnt > 0) {
                byte[] newBi = new byte[KEY_LENGTH];
                for (int i = 0; i < fillCnt; i ++) {
                    newBi[i] = 0;
                }
                System.arraycopy(bi, 0, newBi, fillCnt, bi.length);
                return newBi;
            }
            
            return bi;
        }
    }
}
