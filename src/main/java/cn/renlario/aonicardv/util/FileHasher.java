/*
 * Computes a file's MD5 digest as an upper-case hex string: fileMd5 memory-maps the whole file,
 * feeds it to MessageDigest, and passes the 16 result bytes to bytesToHex, giving 32 characters.
 */
package cn.renlario.aonicardv.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.nio.MappedByteBuffer;
import java.nio.channels.FileChannel;
import java.security.MessageDigest;

public class FileHasher {
    public static String bytesToHex(byte[] bytes){
        String hex = "";
        for (int i = 0; i < bytes.length; i++) {
            // Masking maps a negative byte into 0..255, so -1 becomes 255 and prints "ff" rather
            // than a sign-extended value.
            int result = bytes[i] & 0xFF;
            String digits = Integer.toHexString(result);
            // A one-digit value is padded, so byte 10 gives "0A" and every byte yields exactly two
            // characters.
            if (digits.length()==1){
                digits = "0"+digits;
            }
            hex += digits.toUpperCase();
        }
        return hex;
    }

    public static String fileMd5(File file){
        FileInputStream inputStream = null;
        MappedByteBuffer byteBuffer;
        String resultStr = null;
        try {
            inputStream = new FileInputStream(file);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }
        try {
            byteBuffer = inputStream.getChannel().map(FileChannel.MapMode.READ_ONLY, 0, file.length());
            MessageDigest digest = MessageDigest.getInstance("MD5");
            digest.update(byteBuffer);
            byte[] bytes = digest.digest();
            resultStr = bytesToHex(bytes);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (inputStream!=null){
                try {
                    inputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        return resultStr;
    }
}
