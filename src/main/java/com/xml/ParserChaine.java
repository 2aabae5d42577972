/*
 * Fetches a user's channel list over HTTP and parses the XML response with ParserChaineHandler,
 * which receives the user and the three channel lists. Any exception is reported to the caller by
 * appending null to chanInXml, and the client's connection manager is shut down in every case.
 */
package com.xml;

import com.dorlelor.LSPHttpClient;
import com.fenratia.LSPServerURL;
import com.selvevia.User;
import com.utils.data.Channel;

import java.io.IOException;
import java.net.URLEncoder;
import java.net.UnknownHostException;
import java.util.ArrayList;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.ParseException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;

public class ParserChaine
{
	private XMLReader xr;
	private ParserChaineHandler parserHandler=null;

	public void parserChaine(User user, ArrayList<Channel> listeChaine, ArrayList<Channel> chanInXml, ArrayList<String> chanToUpdateInXml)
	{
        HttpClient httpCient = LSPHttpClient.getInstance().getHttpClient();

		try
		{	
             // The email and auth string are URL-encoded as UTF-8 and sent as the e and k query
             // parameters.
             HttpGet httget = new HttpGet(LSPServerURL.HTTP_REQUEST_USER_GET_LIST_CHANNELS +
			 "e=" + URLEncoder.encode(user.getEmail(), "utf-8") +
			 "&k=" + URLEncoder.encode(user.getAuth_string(), "utf-8"));

			// Execute et get le http entity
			HttpResponse response = httpCient.execute(httget);
			final HttpEntity entity = response.getEntity();	
			
				// Configuration du parser de type SAX
				SAXParserFactory spf = SAXParserFactory.newInstance();
				SAXParser sp = spf.newSAXParser();
				xr = sp.getXMLReader();
			
				// Creation du Handler et ajout dans le parser
				parserHandler = new ParserChaineHandler(user, listeChaine, chanInXml, chanToUpdateInXml);
				xr.setContentHandler(parserHandler);	
	
				// pour le XML devant etre lu
				InputSource source = new InputSource(entity.getContent());
	
				// The handler receives events as the response stream is read; clear runs only when
				// parsing finishes without an exception.
				xr.parse(source);
		
		// Liberer les contents
		parserHandler.clear();
		}
		catch(UnknownHostException e)
		{
			// A null entry in chanInXml is the only failure signal; every catch adds one and
			// prints the stack trace.
			chanInXml.add(null);
			e.printStackTrace();
		}
		catch (IOException ioe)
		{
			chanInXml.add(null);
			ioe.printStackTrace();
		}
		catch (ParseException e)
		{
			chanInXml.add(null);
			e.printStackTrace();
		}
		catch (Exception e)
		{
			chanInXml.add(null);
			e.printStackTrace();
		}
		finally
		{
			// Shut down
			httpCient.getConnectionManager().shutdown();
		}
	}
}
