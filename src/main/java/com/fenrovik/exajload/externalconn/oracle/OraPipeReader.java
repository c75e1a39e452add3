/*
 * Opens the given path as a character reader and copies everything it delivers, either to standard
 * output or to a given OutputStream. Both copy methods read in chunks of 100 chars until end of
 * stream or a read error, then close the reader, so only one copy can be made per instance. A
 * missing path at construction ends the process with status -1.
 */
package com.fenrovik.exajload.externalconn.oracle;

import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.io.OutputStream;

public class OraPipeReader
{
	private FileReader m_input;
	
	public OraPipeReader(String path)
	{
		try {
			// FileReader decodes with the platform default charset.
			m_input = new FileReader(path);
		} catch (FileNotFoundException e) {
			System.err.println( "Pipe" + path + " not found!");
			e.printStackTrace();
			System.exit(-1);
		}
		System.out.println("created filereader");
	}
	
	void printContent() {
		char[] readBuffer = new char[100];
		int readChars = 1;
		
		// readChars starts at 1 only to enter the loop. End of stream (-1) ends it, and a read
		// error is mapped to -1 as well.
		while ( readChars > 0 )
		{
			
			try {
				readChars = m_input.read(readBuffer);
			} catch (IOException e) {
				System.err.println("Failed to read from pipe");
				readChars = -1;
			}
			
			for ( int i=0; i<readChars; i++ ) {
				System.out.print( readBuffer[i] ); 
			}
		}
		try {
			m_input.close();
		} catch (IOException e) {
			System.err.println("Failed to close pipe");
		}
	}

	/**
	 * Same loop as printContent, but a failed write ends the process with status 1.
	 * OutputStream.write(int) writes only the low 8 bits of its argument, so each char goes out as
	 * its low byte.
	 */
	void printContentToStream( OutputStream out ) {
		char[] readBuffer = new char[100];
		int readChars = 1;
		
		while ( readChars > 0 )
		{
			
			try {
				readChars = m_input.read(readBuffer);
			} catch (IOException e) {
				System.err.println("Failed to read from pipe");
				readChars = -1;
			}
			for ( int i=0; i<readChars; i++ ) {
				try {
					out.write( readBuffer[i] );
				} catch (IOException e) {
					e.printStackTrace();
					System.exit(1);
				} 
			}
		}
		try {
			m_input.close();
		} catch (IOException e) {
			System.err.println("Failed to close pipe");
		}
	}
}
