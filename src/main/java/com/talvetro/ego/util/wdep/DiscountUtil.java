/*
 * Fetches the discount reply with XmlUtil.HttpURlConn and SAX-parses it into DiscountData objects,
 * one per favourable element, kept in document order.
 */
package com.talvetro.ego.util.wdep;

import com.talvetro.ego.model.wdep.DiscountData;
import com.talvetro.ego.util.XmlUtil;

import java.io.StringReader;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.helpers.DefaultHandler;

/**
 * 我的门票优惠
 */
public class DiscountUtil
{

	/**
	 * 服务器返回 "0" 表示没有优惠，得到空列表
	 */
	public List<DiscountData> getDiscounts( String Url ) throws Exception
	{
		String result = XmlUtil.HttpURlConn(new URL(Url), true);
		DiscountHandler handler = new DiscountHandler();
		if( !"0".equals(result) )
			SAXParserFactory.newInstance().newSAXParser().parse(new InputSource(new StringReader(result)), handler);
		return handler.discountDatas;
	}

	class DiscountHandler extends DefaultHandler
	{
		private List<DiscountData> discountDatas = new ArrayList<DiscountData>();
		private DiscountData discountData;
		private StringBuilder text = new StringBuilder();

		@Override
		public void startElement( String uri, String localName, String qName, Attributes attributes )
		{
			if( "favourable".equals(localName) )
			{
				// A record is added to the list when its start tag is seen, so it appears even if
				// none of its fields are present.
				discountData = new DiscountData();
				discountDatas.add(discountData);
			}
			// Resetting at every start tag means text holds only the content since the latest
			// start tag, which is the leaf's value when its end tag arrives.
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
			// End tags seen before the first favourable element have no record to fill.
			if( discountData == null )
				return;
			String data = text.toString();
			if( "discount_name".equals(localName) )
				discountData.setDiscount_name(data);
			else if( "discount_content".equals(localName) )
				discountData.setDiscount_content(data);
			else if( "original_price".equals(localName) )
				discountData.setOriginal_price(data);
			else if( "discount_info".equals(localName) )
				discountData.setDiscount_info(data);
			else if( "favourable_price".equals(localName) )
				discountData.setFavourable_price(data);
		}
	}
}
