/*
 * Fetches the QR code reply and SAX-parses it into a single QRCodeData, copying the text of a
 * pic_url element into it.
 */
package com.talvetro.ego.util.wdep;

import com.talvetro.ego.model.wdep.QRCodeData;
import com.talvetro.ego.util.XmlUtil;

import java.io.StringReader;
import java.net.URL;

import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.helpers.DefaultHandler;

/**
 * 我的二维码
 */
public class QRCodeUtil
{

	/**
	 * 没有二维码时服务器返回 "0"，解析出错抛给调用者
	 */
	public QRCodeData getQRCodeData( String Url ) throws Exception
	{
		String result = XmlUtil.HttpURlConn(new URL(Url), true);
		final QRCodeData qRCodeData = new QRCodeData();
		// Every reply goes to the parser, so a reply that is not XML, such as "0", ends in an
		// exception for the caller.
		SAXParserFactory.newInstance().newSAXParser().parse(new InputSource(new StringReader(result)), new DefaultHandler()
		{
			private StringBuilder text = new StringBuilder();

			@Override
			public void startElement( String uri, String localName, String qName, Attributes attributes )
			{
				text.setLength(0);
			}

			@Override
			public void characters( char[] ch, int start, int length )
			{
				text.append(ch, start, length);
			}

			@Override
			public void endElement( String uri, String localName, String qName )
			{
				// If several pic_url elements appear, the last one wins. If there are none, the
				// returned object has no pic_url set.
				if( "pic_url".equals(localName) )
					qRCodeData.setPic_url(text.toString());
			}
		});
		return qRCodeData;
	}
}
