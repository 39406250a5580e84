/*
 * Fetches the order reply with XmlUtil.HttpURlConn and SAX-parses it into OrderData objects, one
 * per order element, in document order. Exceptions from fetching or parsing are not caught here
 * and reach the caller.
 */
package com.talvetro.ego.util.wdep;

import com.talvetro.ego.model.wdep.OrderData;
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
 * 我的订单（租车）
 */
public class OrderUtil
{

	/**
	 * 服务器返回 "0" 表示没有订单，得到空列表
	 */
	public List<OrderData> getOrders( String Url ) throws Exception
	{
		String result = XmlUtil.HttpURlConn(new URL(Url), true);
		OrderHandler handler = new OrderHandler();
		// Only the exact text "0" skips parsing; any other reply goes to the SAX parser.
		if( !"0".equals(result) )
			SAXParserFactory.newInstance().newSAXParser().parse(new InputSource(new StringReader(result)), handler);
		return handler.orderDatas;
	}

	class OrderHandler extends DefaultHandler
	{
		private List<OrderData> orderDatas = new ArrayList<OrderData>();
		private OrderData orderData;
		private StringBuilder text = new StringBuilder();

		@Override
		public void startElement( String uri, String localName, String qName, Attributes attributes )
		{
			if( "order".equals(localName) )
			{
				// A record is created and listed at its start tag; its fields are filled in later
				// as its child tags close.
				orderData = new OrderData();
				orderDatas.add(orderData);
			}
			// The buffer restarts at each start tag, so when a leaf closes it holds just that
			// leaf's text, gathered across however many characters calls the parser makes.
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
			// Tags that close before the first order element are skipped.
			if( orderData == null )
				return;
			String data = text.toString();
			// Every field is kept as the raw string, including prices, counts and times;
			// unrecognised tags are ignored.
			if( "order_id".equals(localName) )
				orderData.setOrder_id(data);
			else if( "order_number".equals(localName) )
				orderData.setOrder_number(data);
			else if( "start_date".equals(localName) )
				orderData.setStart_date(data);
			else if( "order_price".equals(localName) )
				orderData.setOrder_price(data);
			else if( "update_type".equals(localName) )
				orderData.setUpdate_type(data);
			else if( "model_name".equals(localName) )
				orderData.setModel_name(data);
			else if( "reservation_count".equals(localName) )
				orderData.setReservation_count(data);
			else if( "booking_time".equals(localName) )
				orderData.setBooking_time(data);
			else if( "rent_store_name".equals(localName) )
				orderData.setRent_store_name(data);
			else if( "return_store_name".equals(localName) )
				orderData.setReturn_store_name(data);
			else if( "rent_time".equals(localName) )
				orderData.setRent_time(data);
			else if( "return_time".equals(localName) )
				orderData.setReturn_time(data);
			else if( "contact_phone".equals(localName) )
				orderData.setContact_phone(data);
		}
	}
}
