/*
 * Checks at run time that the installed package is signed only by certificates whose SHA-1
 * fingerprints appear in a fixed list. Each certificate's bytes are hashed with SHA-1, turned into
 * uppercase hex by toHexString and compared by exact string match. List entries must therefore be
 * 40 uppercase hex characters with no separators.
 */
package com.alnetra.visionplus;

import android.content.Context;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.content.pm.SigningInfo;
import android.os.Build;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;
import java.util.List;

public abstract class SignatureVerifier {
    // SHA-1 fingerprints of the accepted signing certificates
    private static final List<String> trustedSignatureHashes = Arrays.asList(
            "5B45102A5C42DBE9CB1030C1F7CDF025F38FBA7E",
            "C174D1E7580FB0F71206216F57FCA8C043309072",
            "4507D1B95D66B33D77F9E46664C4D88C6E1CDB00",
            "06A9163BD97CFE9CC712F16363490D4D7447A9B9",
            "EC92B12A6FCB87172DC43BBBE086B59011E15C12",
            "564C6D8D1FDFC420DE29AFAEAACE1B3BB5414602",
            "28911DB5CA3FA798578E874F10D32E4A835707F9",
            "CBDCEB94DA51B8FD867BD83BC20BA2F8DC30117D",
            "8F23CE50F030D3AB1AA7684A89F5977350ED3A34",
            "6D36F7A90D806A7FD055B077C95EF55D0EEF9F03",
            "1B1C0CDF222F152BB4B07A85FE06E628CD266B20",
            "4B2479957901705AE9CB198AFFC47BE1B8A92E96",
            "7C6A7049F7B7A5CBBE8A86743808FDAF69F1D22F"
    );

    // Converts bytes to an uppercase hex string
    public static String toHexString(byte[] bytes) {
        char[] hexArray = {'0','1','2','3','4','5','6','7','8','9','A','B','C','D','E','F'};
        char[] hexChars = new char[bytes.length * 2];
        int v;
        // Each byte is masked to 0..255 and split into its high and low nibble; for example, byte
        // -1 becomes 0xFF and yields "FF".
        for ( int j = 0; j < bytes.length; j++ ) {
            v = bytes[j] & 0xFF;
            hexChars[j * 2]     = hexArray[v >>> 4];
            hexChars[j * 2 + 1] = hexArray[v & 0x0F];
        }
        return new String(hexChars);
    }

    /**
     * Returns an empty string if SHA-1 is unavailable; that matches no list entry, so verification
     * then fails.
     */
    public static String sha1Hex(byte[] signature) {
        MessageDigest digest = null;
        try {
            digest = MessageDigest.getInstance("SHA1");
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        if (digest == null)
            return "";

        digest.update(signature);
        return toHexString(digest.digest());
    }

    // Returns true only if every signing certificate of the installed package is in the trusted list
    public static boolean hasValidSignature(Context context) throws PackageManager.NameNotFoundException {
        // A missing package name propagates as NameNotFoundException to the caller. From API 28
        // on, signingInfo is used.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            SigningInfo signing = context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_SIGNING_CERTIFICATES).signingInfo;
            // With several signers, every current signer must be listed.
            if (signing.hasMultipleSigners()) {
                for (Signature sig : signing.getApkContentsSigners()) {
                    if (!trustedSignatureHashes.contains(SignatureVerifier.sha1Hex(sig.toByteArray()))) {
                        return false;
                    }
                }
            } else {
                // With one signer, every certificate in its rotation history must be listed, so
                // after a key rotation the older certificates also need entries.
                for (Signature sig : signing.getSigningCertificateHistory()) {
                    if (!trustedSignatureHashes.contains(SignatureVerifier.sha1Hex(sig.toByteArray()))) {
                        return false;
                    }
                }
            }
        } else {
            //noinspection deprecation
            for (Signature sig : context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_SIGNATURES).signatures) {
                // Below API 28 the deprecated signatures array is checked the same way: any
                // certificate whose fingerprint is not in the list fails the check.
                if (!trustedSignatureHashes.contains(SignatureVerifier.sha1Hex(sig.toByteArray()))) {
                    return false;
                }
            }
        }

        return true;
    }
}
