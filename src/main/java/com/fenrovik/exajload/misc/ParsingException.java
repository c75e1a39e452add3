/*
 * Checked exception that carries only a message.
 */
package com.fenrovik.exajload.misc;

public class ParsingException extends Exception
{

    private static final long serialVersionUID = 1;

    public ParsingException(String message)
    {
        super(message);
    }

}
