package macromedia.jdbc.oracle.util;

import java.security.KeyRep;
import java.security.spec.InvalidKeySpecException;
import java.util.Arrays;

import javax.crypto.SecretKey;
import javax.crypto.spec.PBEKeySpec;

final class DDPBEKey implements SecretKey {

    static final long serialVersionUID = -2234768909660948176L;

    private byte[] key;

    private String type;



    DDPBEKey(PBEKeySpec pbeKeySpecIn,
           String pbeAlgName) throws InvalidKeySpecException {

        char[] passwd = pbeKeySpecIn.getPassword();

        if (passwd == null){

            passwd = new char[0];
        }

        key = new byte[passwd.length];



        for (int i=0; i<passwd.length; i++){

            key[i] = (byte)(passwd[i] & 0x7f);

        }



        /* zero out password */

        java.util.Arrays.fill(passwd, ' ');

        type = pbeAlgName;


    }



    /**
     * Returns the standard algorithm name for this key.
     *
     * @return name of the algorithm associated with this key.
     */
    @Override
    public String getAlgorithm() {

        return type;

    }



    /**
     * Returns the name of the encoding format of this PBE key. The only
     * supported encoding format is "RAW" (i.e. the raw bytes of the
     * key are returned in the encoding).
     *
     * @return always <tt>RAW</tt>.
     */
    @Override
    public String getFormat() {

        return "RAW";

    }



    /**
     * Get the raw key bytes. Each byte holds the low 7 bits of the
     * matching password character.
     * Note also that the returned value is a clone of the actual key
     * material, so changes made to the byte array will not have any
     * effect on this key.
     *
     * @return a copy of the encoded key.
     */
    @Override
    public byte[] getEncoded() {

        /* return a clone in case the caller overwrites the password */

        return key.clone();

    }



    /* calculate a simple hashcode on the actual key material */
    @Override
    public int hashCode() {

        int retval = 0;


        for (int i = 1; i<key.length; i++) {

            retval += key[i] * i;

        }

        return retval ^= getAlgorithm().toLowerCase().hashCode();
    }



    /**
     * Tests if a given object is "equal" to this PBE key.
     * Another SecretKey is equal if and only if their algorithm name
     * is the same (ignoring case) and they have identical raw key material.
     *
     * @param thatObject the object to be tested for equality
     *
     * @return true if the given object is "equivalent" to this
     * PBE key, false otherwise.
     */
    @Override
    public boolean equals(Object thatObject) {

        /* check if this object is thatObject */

        if (thatObject == this)

            return true;



        /* check if thatObject is a SecretKey */

        if (!(thatObject instanceof SecretKey))

            return false;



        SecretKey thatKey = (SecretKey) thatObject;

        if (!thatKey.getAlgorithm().equalsIgnoreCase(type))

            return false;

        byte[] passwd2 = thatKey.getEncoded();

        boolean retval = java.util.Arrays.equals(key, passwd2);

        /* zero out the temporary copy of the password */

        Arrays.fill(passwd2, (byte) 0);



        return retval;

    }



    private void readObject(java.io.ObjectInputStream s) 

        throws java.io.IOException, ClassNotFoundException {

        // Read in the non-transient fields

        s.defaultReadObject();

        // make a copy of the cloned byte array

        key = key.clone();

    }



    private Object writeReplace() 

        throws java.io.ObjectStreamException {

        return new KeyRep(

                               KeyRep.Type.SECRET,

                               getAlgorithm(), getFormat(), getEncoded());

    }



    /**
     * Clean out the actual password bytes.
     */
    @Override
    protected void finalize() throws Throwable{

        try {

            if (key != null){

                java.util.Arrays.fill(key, (byte) 0);

                key = null;

            }

        }

        finally 

            {

                super.finalize();

            }

    }



}
