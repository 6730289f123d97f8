package com.seltezo.beautycontest;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;

public class FileUtils {
    /**
     * Lines are joined with their separators removed. On an IOException it logs and returns
     * whatever was read so far.
     */
    public static String readFile(String p) {
        String t;
        StringBuilder sb = new StringBuilder();
        try {
            BufferedReader br = new BufferedReader(new FileReader(p));
            try {
                while ((t = br.readLine()) != null) {
                    sb.append(t);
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
