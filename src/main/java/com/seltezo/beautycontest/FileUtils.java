/*
 * Reads a text file line by line and returns all lines joined into one string; on any read error
 * it prints the stack trace and returns what was read before the error, or an empty string.
 */
package com.seltezo.beautycontest;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;

public class FileUtils {
    public static String readFile(String path) {
        String line;
        StringBuilder sb = new StringBuilder();
        try {
            BufferedReader br = new BufferedReader(new FileReader(path));
            try {
                while ((line = br.readLine()) != null) {
                    // readLine strips line breaks and none are added back, so a file holding "a"
                    // and "b" on two lines comes back as "ab".
                    sb.append(line);
                }
            } finally {
                br.close();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return sb.toString();
    }
}
