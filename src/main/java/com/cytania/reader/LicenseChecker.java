/*
 * Decides the program's licence level: a licence named by a system property is loaded as a
 * LicenseInfo, and its level is accepted only when its type is known and its expiry date has not
 * passed; otherwise the result is UNLICENSED. readVerifiedPayload checks a Base64 blob against a
 * signature, using a public key read from Pub, and returns the signed String only after that check
 * passes. Every method reads constants that the static initializer fills.
 */
package com.cytania.reader;

import com.cytania.uio.io.Base64;
import com.cytania.uio.io.Base64DInputStream;
import com.cytania.uio.io.IOutils;
import com.cytania.util.Pub;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.ObjectInputFilter;
import java.io.ObjectInputStream;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.PublicKey;
import java.security.Signature;
import java.security.SignatureException;
import java.text.DateFormat;
import java.text.ParseException;
import java.util.Date;
import java.util.Locale;

class LicenseChecker {
	static private String[] strings;
	// unmask the XOR-encoded string constants
	static {
        String[] decoded = new String[3];
        char[] cs = "".toCharArray();
        int iii = 0;
        while (cs.length > iii) {
            // Each character is XORed with a key that repeats every five positions; the three
            // results fill strings for the methods below.
            cs[iii] =  (char) (cs[iii] ^ (iii%5==0?95:iii%5==1?8:iii%5==2?16:iii%5==3?49:31));
            iii++;
        }
        String s = new String(cs).intern();
        decoded[0] = s;
        char[] cs1 = "".toCharArray();
        int iii1 = 0;
        while (cs1.length > iii1) {
            cs1[iii1] =  (char) (cs1[iii1] ^ (iii1%5==0?95:iii1%5==1?8:iii1%5==2?16:iii1%5==3?49:31));
            iii1++;
        }
        String s1 = new String(cs1).intern();
        decoded[1] = s1;
        char[] cs2 = "".toCharArray();
        int iii2 = 0;
        while (cs2.length > iii2) {
            cs2[iii2] =  (char) (cs2[iii2] ^ (iii2%5==0?95:iii2%5==1?8:iii2%5==2?16:iii2%5==3?49:31));
            iii2++;
        }
        String s2 = new String(cs2).intern();
        decoded[2] = s2;
        strings = decoded;
    }

	
	static final LicenseLevel getLicense() {
		String prop = System.getProperty(strings[0]);
		LicenseInfo info = null;
		try {
			// A missing or empty property selects the default licence instead of a named one.
			if(prop==null || prop.length()==0) {
				info = LicenseInfo.loadDefault();
			} else {
				info = LicenseInfo.load(prop);
			}
		} catch(Exception e) {
			e.printStackTrace();
		}
		if(info==null) {
			return LicenseLevel.UNLICENSED;
		} else {
			return resolveLicense(info);
		}
	}

	static final LicenseLevel resolveLicense(LicenseInfo info) {
		LicenseLevel licenseLevel = LicenseLevel.forType(info.type);
		if(licenseLevel==null) {
			return LicenseLevel.UNLICENSED;
		}
		if(! isNotExpired(info)) {
			return LicenseLevel.UNLICENSED;
		}
		return licenseLevel;
	}

	static final boolean isNotExpired(LicenseInfo licenseLevel) {
		try {
			// Dates are parsed in the German short day.month.year format. The parsed date is the
			// start of that day, so a licence counts as expired throughout its own expiry day. An
			// unparseable date also counts as expired.
			DateFormat dateFormat = DateFormat.getDateInstance(DateFormat.SHORT, Locale.GERMANY);
			Date licenseDate = dateFormat.parse(licenseLevel.expiryDate);
			Date now = new Date(System.currentTimeMillis());
			if(licenseDate.before(now)) {
				return false;
			}
		} catch (ParseException e) {
			return false;
		}
		return true;
	}

	static final String readVerifiedPayload(String str) throws IOException, ClassNotFoundException, NoSuchAlgorithmException, 
	SignatureException, InvalidKeyException {
		byte[] bmain = Base64.base64Decode(str);
		ByteArrayInputStream bais = new ByteArrayInputStream(bmain);
		// The blob holds two serialized byte arrays in order: the signed data, then its signature.
		ObjectInputStream in = new ObjectInputStream(bais);
		in.setObjectInputFilter(ObjectInputFilter.Config.createFilter("!*"));

		byte[] data = (byte[]) in.readObject();
		byte[] signatureBytes = (byte[]) in.readObject();

		IOutils.closeStream(in);
		
		Signature signature = Signature.getInstance(strings[2]);
		
		Pub pub = Pub.getInstance();
		in = new ObjectInputStream(new Base64DInputStream(pub.res));
		PublicKey pk = (PublicKey) in.readObject();

		IOutils.closeStream(in);
		signature.initVerify(pk);
		signature.update(data);
		// The data is deserialized only after the signature matches; a mismatch throws IOException
		// instead.
		if (!signature.verify(signatureBytes)) {
			throw new IOException(strings[1]);
		}

		bais = new ByteArrayInputStream(data);
		in = new ObjectInputStream(bais);
		// The signed data is itself a serialized String, which becomes the result.
		String res = (String) in.readObject();

		IOutils.closeStream(in);

		return res;
	}
}
