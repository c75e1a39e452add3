/*
 * Detects and removes the exact "-exaexternal" flag in an argument array.
 */
package com.fenrovik.exajload.misc;

import java.util.Vector;

public class ModeIdentifier
{
  private static final String EXAEXTERNAL_IDENTIFIER="-exaexternal";
  
  public static boolean isExternalMode(String[] params)
  {
    for (int i=0;i<params.length;i++) 
    {
      // Only an exact, case-sensitive match counts; a null element throws.
      if (params[i].equals(EXAEXTERNAL_IDENTIFIER))
      {
        return true;
      }
    }
    return false;
  }
  
  /**
   * Removes every occurrence of the flag and keeps the remaining arguments in their original
   * order.
   */
  public static String[] removeExternalMode(String[] params)
  {
    Vector<String> res=new Vector<String>();
    for (String param : params) 
    {
      if (!param.equals(EXAEXTERNAL_IDENTIFIER))
        res.add(param);
    }
    return res.toArray(new String[res.size()]);    
  }
  
  
}
