package com.fenrovik.exajload.misc;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;

public class ParsingGenerals
{

    /**
     * Copies double-quoted sections verbatim, newlines included. Outside quotes, line breaks
     * become at most one space: "a\r\nb" gives "a b", and "a \nb" gives "a b". An unclosed quote
     * copies the rest verbatim.
     */
    public static String removeNewlines(String in)
    {
        boolean lastSpace = true;
        boolean inString = false;
        String result = "";
        for (int p = 0; p < in.length(); p++)
        {
            if (inString)
            {
                if (in.charAt(p) == '"')
                {
                    inString = false;
                }

                result += in.charAt(p);
                continue;
            } 
            else if (in.charAt(p) == '"')
            {
                inString = true;
                result += in.charAt(p);
                continue;
            } 
            else if (in.charAt(p) == '\r' || in.charAt(p) == '\n')
            {
                if (!lastSpace)
                    result += ' ';

                // A run of breaks, a CR LF pair included, gives one space at most.
                lastSpace = true;
            } 
            else
            {
                result += in.charAt(p);
                lastSpace = (in.charAt(p) == ' ');
            }
        }
        return result;
    }
    
    /**
     * Reads the whole file in 100-byte chunks and decodes it at once into a string; an empty file
     * gives "". A missing file throws FileNotFoundException, and read errors become
     * InternalException. The file is closed in both cases.
     */
    public static String readFile(String filename) throws FileNotFoundException, InternalException
    {
        FileInputStream fis = new FileInputStream(filename); 
        int len = 0;        
        byte[] inBuf = new byte[100];
        ByteArrayOutputStream inBytes = new ByteArrayOutputStream();
          
        try (fis)
        {
                while ((len = fis.read(inBuf)) > 0) {                   
                inBytes.write(inBuf, 0, len);
            }
        }
        catch (IOException e) 
        {
            e.printStackTrace();
            throw new InternalException("parsing Configurationfile failed.");
        }

        return inBytes.toString();
    }
}
