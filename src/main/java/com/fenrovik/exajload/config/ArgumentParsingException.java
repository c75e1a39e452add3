package com.fenrovik.exajload.config;

/*
 * Used to Report errors during Argument parsing.
 */
public class ArgumentParsingException extends Exception
{

	/**
	 * Carries the reason parsing stopped, such as a missing option or leftover argument.
	 */
	public ArgumentParsingException(String string)
	{
		super(string);
	}
	

}
