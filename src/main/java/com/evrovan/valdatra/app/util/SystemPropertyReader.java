/*
 * Reads one Android system property by running getprop and taking the first line of its output. A
 * null or empty name gives "", and an IOException while running or reading gives "". If the
 * command prints nothing, readLine returns null, and that null is returned.
 */
package com.evrovan.valdatra.app.util;

import android.text.TextUtils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

public class SystemPropertyReader
{
    public static String getSystemProperty(String propName)
    {
        if(!TextUtils.isEmpty(propName))
        {
            String line;
            BufferedReader input = null;
            try
            {
                java.lang.Process p = Runtime.getRuntime().exec("getprop " + propName);
                input = new BufferedReader(new InputStreamReader(p.getInputStream()), 1024);
                line = input.readLine();
            }
            catch (IOException ex)
            {
                line = "";
            }
            finally
            {
                // The reader is closed on every path, and failures while closing are ignored.
                if (input != null)
                {
                    try
                    {
                        input.close();
                    }
                    catch (IOException e)
                    {
                    }
                }
            }
            return line;
        }
        return "";
    }
}
