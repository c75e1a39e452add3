/*
 * Checked exception carrying only a message, e.g. raised when reading a file fails.
 */
package com.fenrovik.exajload.misc;

public class InternalException extends Exception
{
    private static final long serialVersionUID = 1;

    public InternalException(String message)
    {
        super(message);
    }
}
