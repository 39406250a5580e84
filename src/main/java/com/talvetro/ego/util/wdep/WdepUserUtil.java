/*
 * Downloads an XML document from a URL and parses it with a SAX handler, giving either one
 * WdepUserData object or an update success flag. Both URL methods fetch the text, build a parser
 * with external entity resolution turned off, and feed the string to a new UserHandler. getData
 * does the same for XML that is already held as a string. The handler keeps the current element
 * name and its text between callbacks, so each parse uses its own handler instance.
 */
package com.talvetro.ego.util.wdep;

import com.talvetro.ego.model.wdep.WdepUserData;
import com.talvetro.ego.util.XmlUtil;

import java.io.StringReader;
import java.net.URL;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.DefaultHandler;

public class WdepUserUtil
{

	/**
	 * Any failure in building the URL, fetching the text or parsing it reaches the caller as an
	 * exception.
	 */
	public WdepUserData getWdepUserData( String Url ) throws Exception
	{

		URL url = new URL(Url);
		String result = XmlUtil.HttpURlConn(url, true);

		return getData(result);

	}

	public WdepUserData getData(String inStream) throws Exception
	{
		SAXParserFactory factory = SAXParserFactory.newInstance();
		SAXParser parser = factory.newSAXParser();
		// The features are set on the reader before parse is called, because they must be in place
		// before parsing begins.
		disableExternalEntities(parser);
		UserHandler handler = new UserHandler();
		parser.parse(new InputSource(new StringReader(inStream)), handler);

		return handler.getWdepUserData();

	}

	public boolean isUpdateSuccess( String Url ) throws Exception
	{
		URL url = new URL(Url);
		String result = XmlUtil.HttpURlConn(url, true);

		SAXParserFactory factory = SAXParserFactory.newInstance();
		SAXParser parser = factory.newSAXParser();
		disableExternalEntities(parser);
		UserHandler handler = new UserHandler();
		parser.parse(new InputSource(new StringReader(result)), handler);

		// Returns false when the response has no message element, because the flag starts out
		// false.
		return handler.isUpdateSuccess();
	}

	// Keeps the parser from resolving external entities in the downloaded XML
	private static void disableExternalEntities( SAXParser parser )
	{
		try
		{
			XMLReader reader = parser.getXMLReader();
			reader.setFeature("http://xml.org/sax/features/external-general-entities", false);
			reader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		}
		catch( Exception e )
		{
			// the parser does not support these features
		}
	}

	class UserHandler extends DefaultHandler
	{
		/**
		 * This object is created only when a user element starts. Field elements must come after
		 * that start tag, since their setters are called on this object.
		 */
		private WdepUserData wdepUserData;
		/**
		 * Holds the name of the element whose text is being read. It is null between a closing tag
		 * and the next opening tag, so text there is dropped.
		 */
		private String tag = null;
		private boolean updateSuccess = false;
		/**
		 * Holds the text of the current element and is emptied at each start tag.
		 */
		private final StringBuilder text = new StringBuilder();

		public WdepUserData getWdepUserData()
		{
			return wdepUserData;
		}

		public boolean isUpdateSuccess()
		{
			return updateSuccess;
		}

		public void setUpdateSuccess( boolean updateSuccess )
		{
			this.updateSuccess = updateSuccess;
		}

		@Override
		public void startDocument() throws SAXException
		{
			WdepUserData wdepUserData = new WdepUserData();
		}

		@Override
		public void startElement( String uri, String localName, String qName, Attributes attributes )
				throws SAXException
		{
			if( "user".equals(localName) )
				wdepUserData = new WdepUserData();
			tag = localName;
			text.setLength(0);

		}

		@Override
		public void characters( char[] ch, int start, int length ) throws SAXException
		{
			if( tag != null )
			{
				// SAX may split one element's text over several characters calls, so the text
				// accumulates and each call sets the field again. For "abc" delivered as "ab" then
				// "c", the setter gets "ab" and then "abc", which leaves the full value.
				String data = text.append(ch, start, length).toString();
				if( "user_id".equals(tag) )
					wdepUserData.setUser_id(data);
				else if( "user_name".equals(tag) )
					wdepUserData.setUser_name(data);
				else if( "password".equals(tag) )
					wdepUserData.setPassword(data);
				else if( "nick_name".equals(tag) )
					wdepUserData.setNick_name(data);
				else if( "mobile_phone".equals(tag) )
					wdepUserData.setMobile_phone(data);
				else if( "card".equals(tag) )
					wdepUserData.setCard(data);
				else if( "email_address".equals(tag) )
					wdepUserData.setEmail_address(data);
				else if( "message".equals(tag) )
				{
					// Only the exact text "1" counts as success; "0", "true" or " 1" all set the
					// flag to false.
					if( "1".equals(data) )
						updateSuccess = true;
					else
						updateSuccess = false;
				}
				else if( "card_expire_date".equals(tag) )
					wdepUserData.setCard_expire_date(data);
				else if( "card_begin_date".equals(tag) )
					wdepUserData.setCard_begin_date(data);
				else if( "card_active_date".equals(tag) )
					wdepUserData.setCard_active_date(data);
				else if( "count".equals(tag) )
					wdepUserData.setCount(data);
			}
		}

		@Override
		public void endElement( String uri, String localName, String qName ) throws SAXException
		{
			// Clearing the tag keeps text that follows a closing tag, such as indentation, from
			// overwriting the field just read.
			tag = null;
		}

	}
}
