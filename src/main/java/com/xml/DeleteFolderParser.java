/*
 * SAX handler that, for every showId element it reads, deletes that show's folder under the
 * external storage shows directory together with the files directly inside it. Deletion happens
 * during parsing, at the closing showId tag, and only after checking that the resolved folder lies
 * within the shows directory.
 */
package com.xml;

import android.os.Environment;

import java.io.File;
import java.io.IOException;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class DeleteFolderParser extends DefaultHandler
{
	private StringBuilder	currentBuffer	= null;
	
	private boolean in_lastBuildDate = false;
	private boolean in_showId = false;
	private boolean in_showName = false;
		
	private String lastBuildDate = "";
	private String showId = "";
	private String showName = "";


	public DeleteFolderParser()
	{		
		 currentBuffer = new StringBuilder(0);
	}

	public void startDocument() throws SAXException
	{
	}

	public void endDocument() throws SAXException
	{
	}

	public void startElement(String namespaceURI, String localName, String qName, Attributes atts) throws SAXException
	{
		if (localName.equals("lastBuildDate")) // lastBuildDate
		{
			in_lastBuildDate = true;
		}
		else if (localName.equals("showId")) // chaine Id
		{
			in_showId = true;
		}
		else if (localName.equals("showName")) //  showName
		{
			in_showName = true;			
		}	
	}

	public void endElement(String namespaceURI, String localName, String qName) throws SAXException
	{
		if (localName.equals("lastBuildDate")) // lastBuildDate
		{
			in_lastBuildDate = false;
		}	
		else if (localName.equals("showId")) // chaine Id
		{
			showId = currentBuffer.toString().trim();
			
						
	        String path = Environment.getExternalStorageDirectory().toString();
	        
	        
            File shows_directory = new File(path + "/DorvaDor/shows");
            // The id is joined straight into the path, so isInsideDirectory below decides whether
            // the result may be touched.
            File show_directory = new File(path + "/DorvaDor/shows" + "/" + showId);
            where:
            if (show_directory.exists() && isInsideDirectory(shows_directory, show_directory)) // si le folder existe, on supprime les fichiers qu'il contient et le folder aussi
            {
	            String[] list_of_files = show_directory.list();
	            // File.list returns null when the path is not a readable directory; the labelled
	            // break then skips the file loop.
	            if(list_of_files == null) // si le contenu ne peut pas etre liste, on supprime le folder et on quitte
	            {
	            	show_directory.delete();
	            	break where;
	            }
	            	
	            String file_path = "";
	            // Only direct entries are removed; File.delete fails on a non-empty subdirectory,
	            // and then the final folder delete fails as well.
	            for (String filename : list_of_files)
	            {
	                file_path = path + "/DorvaDor/shows" + "/" + showId + "/" + filename;

	                File my_file = new File(file_path);
	                if (my_file.exists())
	                    {my_file.delete(); 
	                    }
	            }
	
	            show_directory.delete();
            }
            in_showId = false;		
		}
		else if (localName.equals("showName")) // Name
		{
			showName = currentBuffer.toString().trim();
			in_showName = false;			
		}
		currentBuffer = new StringBuilder();
	}

	public void characters(char[] ch, int start, int length)
	{
		currentBuffer.append(ch, start, length);
	}

	/**
	 * Compares canonical paths, which resolve .. and links: for base /s/shows, an id of ../x
	 * resolves to /s/x and is rejected, and the appended separator also rejects a sibling such as
	 * /s/shows2. Any IOException while resolving counts as outside.
	 */
	private static boolean isInsideDirectory(File base, File child)
	{
		try
		{
			String basePath = base.getCanonicalPath() + File.separator;
			return child.getCanonicalPath().startsWith(basePath);
		}
		catch (IOException e)
		{
			return false;
		}
	}
}
