/*
 * Computes the MD5 digest of a file's bytes by streaming them through MessageDigest in 8 KB blocks
 * and returning the 16-byte result.
 */
package com.alnetra.visionplus.util;

import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public abstract class Md5Utils
{
    /**
     * Calculates MD5 sum of a file.
     * <p>
     *  @param file file used to calculate MD5 sum.
     *  @return MD5 Sum of file represented as byte array.
     *  */
    public static byte[] computeMd5(File file)
    {
        // Get MD5 object

        MessageDigest messageDigest;
        // Failures are reported two ways: null when MD5 is unavailable or the file cannot be
        // opened, and a RuntimeException when a read fails.
        try
        {
            messageDigest = MessageDigest.getInstance("MD5");
        }
        catch (NoSuchAlgorithmException e)
        {
            Log.e("MD5", "Exception while getting digest", e);
            return null;
        }

        // Get FileInputStream

        InputStream is;
        try
        {
            is = new FileInputStream(file);
        }
        catch (FileNotFoundException e)
        {
            Log.e("MD5", "Exception while getting FileInputStream", e);
            return null;
        }

        byte[] buffer = new byte[8192];

        try
        {
            int read;
            for ( ; ; )
            {
                read = is.read(buffer);
                // read returns -1 at end of file, which ends the loop; an empty file gives the
                // digest of no bytes.
                if (read > 0)
                    messageDigest.update(buffer, 0, read);
                else
                    break;
            }

            return messageDigest.digest();
        }
        catch (IOException e)
        {
            throw new RuntimeException("Unable to process file for MD5", e);
        }
        finally
        {
            // Runs on both the return and the throw path; a close failure is only logged and does
            // not change the result.
            try
            {
                is.close();
            }
            catch (IOException e)
            {
                Log.e("MD5", "Exception on closing MD5 input stream", e);
            }
        }
    }

}
