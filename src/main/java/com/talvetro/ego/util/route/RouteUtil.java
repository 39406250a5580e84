/*
 * Downloads XML through XmlUtil.HttpURlConn and parses it with SAX into RouteData objects.
 * getRouteData goes through getRoute and RouteDataDetailHandler, while getRouteDatas goes through
 * getRoutes and returns the list from RouteDatasHandler.getRs. Every parse builds a new parser
 * factory with external entities switched off. RouteDataDetailHandler keeps state across
 * callbacks: startElement records the open tag and creates the route, day or day-list object,
 * characters writes text into the field that tag selects, and endElement attaches a finished day
 * or day list and clears the tag.
 */
package com.talvetro.ego.util.route;

import com.talvetro.ego.db.route.RouteBiz;
import com.talvetro.ego.model.route.RouteData;
import com.talvetro.ego.model.route.RouteDay;
import com.talvetro.ego.util.XmlUtil;

import java.io.StringReader;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.SAXNotRecognizedException;
import org.xml.sax.SAXNotSupportedException;
import org.xml.sax.helpers.DefaultHandler;

public class RouteUtil {
	RouteBiz routeBiz;

 public List<RouteData> getRouteDatas(String dataUrl) throws Exception {
    	String xml = XmlUtil.HttpURlConn(new URL(dataUrl),true);
    	System.out.println("&&&&&:"+xml);
      return getRoutes(xml);
    }
 public RouteData getRouteData(String dataUrl) throws Exception {
	    String xml=XmlUtil.HttpURlConn(new URL(dataUrl),true);
	    return getRoute(xml);
	  }
	  /**
	   * Features are set before any parser is made, because a parser takes the factory's settings
	   * when it is created. The two external-entity features are not guarded, so a factory that
	   * rejects them makes this method throw. The DTD-loading feature is specific to Xerces, so
	   * its rejection is ignored and the factory stays usable.
	   */
	  private static SAXParserFactory newParserFactory() throws Exception {
		    SAXParserFactory factory = SAXParserFactory.newInstance();
		    factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
		    factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		    try {
		        factory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
		    } catch (SAXNotRecognizedException e) {
		        // feature not available on this parser
		    } catch (SAXNotSupportedException e) {
		        // feature not available on this parser
		    }
		    return factory;
		  }
	  /**
	   * The result is whatever route the handler holds when parsing ends: one made at
	   * startDocument and replaced at each line element, so with two line elements only the second
	   * survives.
	   */
	  private RouteData getRoute(String inStream) throws Exception {
		    SAXParserFactory factory = newParserFactory();
		    SAXParser parser = factory.newSAXParser();
		    RouteDataDetailHandler handler = new RouteDataDetailHandler();
		    parser.parse(new InputSource(new StringReader(inStream)), handler);
		    return handler.getData();
		  }
	  private List<RouteData> getRoutes(String inStream) throws Exception {
		    SAXParserFactory factory = newParserFactory();
		    SAXParser parser = factory.newSAXParser();
		    RouteDatasHandler handler = new RouteDatasHandler();
		    parser.parse(new InputSource(new StringReader(inStream)), handler);
		    return handler.getRs();
		  }
   class RouteDataDetailHandler extends DefaultHandler{
       private List<RouteDay> routeDays;
       private RouteDay routeDay;
       private RouteData routeData=null;
       /**
        * Name of the element opened last; endElement resets it to null, so whitespace between a
        * closing tag and the next opening tag is never stored in a field.
        */
       private String tag = null;
       private StringBuffer dayContent;
       @Override
	public void startDocument() throws SAXException {
		routeData = new RouteData();
	}
       public RouteData getData(){
    	   return routeData;
       }
	@Override
	public void startElement(String uri, String localName, String qName,
			Attributes attributes) throws SAXException {
		if("line".equals(localName)){
			routeData = new RouteData();
		}else if("day".equals(localName)){
			routeDay = new RouteDay();
			dayContent = new StringBuffer("");
		}else if("days".equals(localName)){
			routeDays = new ArrayList<RouteDay>();
		}
		this.tag = localName;
	}
	@Override
	public void characters(char[] ch, int start, int length)
			throws SAXException {
		if(this.tag!=null){//判断是否有存储节点，tag为startElement中记录下的节点名称
			// A parser may split one element's text over several characters calls; most fields
			// below keep only the last chunk, while day_content appends every chunk to dayContent.
			String data = new String(ch, start, length);
			if("line_id".equals(tag)){
				routeData.setLine_id(data);
			}else if("line_name".equals(tag)){
				routeData.setLine_name(data);
			}else if("line_phone".equals(tag)){
				routeData.setLine_phone(data);
			}else if("line_price".equals(tag)){
				routeData.setLinePrice(data);
			}else if("start_date".equals(tag)){
				routeData.setStart_date(data);
			}else if("start_city".equals(tag)){
				routeData.setStart_city(data);
			}else if("have_arrangement".equals(tag)){
				routeData.setHave_arrangement(data);
			}else if("guide_arrangement".equals(tag)){
				routeData.setGuide_arrangement(data);
			}else if("characteristic".equals(tag)){
				routeData.setCharacteristic(data);
			}else if("charge".equals(tag)){
				routeData.setCharge(data);
			}else if("update_type".equals(tag)){
				routeData.setUpdate_type(data);
			}else if("indexes".equals(tag)){
				routeData.setIndexes(data);
			}else if("mobile_img1".equals(tag)){
				// mobile_img1 starts a semicolon-separated list and mobile_img2 to 5 extend it
				// only when it exists: a.jpg then b.jpg gives a.jpg;b.jpg, but without mobile_img1
				// the later images are dropped.
				routeData.setMobile_img(data);
			}else if("mobile_img2".equals(tag)){
				if(routeData.getMobile_img()!=null){
				   routeData.setMobile_img(routeData.getMobile_img()+";"+data);
				}
			}else if("mobile_img3".equals(tag)){
				if(routeData.getMobile_img()!=null){
				   routeData.setMobile_img(routeData.getMobile_img()+";"+data);
				}
			}else if("mobile_img4".equals(tag)){
				if(routeData.getMobile_img()!=null){
				   routeData.setMobile_img(routeData.getMobile_img()+";"+data);
				}
			}else if("mobile_img5".equals(tag)){
				if(routeData.getMobile_img()!=null){
				   routeData.setMobile_img(routeData.getMobile_img()+";"+data);
				}
			}else if("destination_city".equals(tag)){
				routeData.setDestination_city(data);
			}else if("scenery_name".equals(tag)){
				routeData.setScenery_name(data);
			}else if("created_by".equals(tag)){
				routeData.setCreated_by(data);
			}else if("create_date".equals(tag)){
			    // Drops a trailing .0, so 123.0 is stored as 123; other values pass unchanged.
			    if(data.endsWith(".0")) {
		            data=data.substring(0,data.length()-2);
		        }
				routeData.setCreate_date(data);
			}else if("update_by".equals(tag)){
				routeData.setUpdate_by(data);
			}else if("update_date".equals(tag)){
				   if(data.endsWith(".0")) {
			            data=data.substring(0,data.length()-2);
			        }
				routeData.setUpdate_date(data);
			}else if("day_title".equals(tag)){
				// Day fields need routeDay, which exists only between a day start tag and its end
				// tag.
				routeDay.setDay_title(data);
			}else if("day_content".equals(tag)){
				data = data.replaceAll("#-#-", "\n");
				dayContent.append(data);
			}else if("day_id".equals(tag)){
				routeDay.setDay_id(data);
			}
		}
	}
	@Override
	public void endElement(String uri, String localName, String qName)
			throws SAXException {
		// A finished day is added to routeDays, so it must sit inside a days element; clearing
		// routeDay and dayContent keeps the next day from reusing them.
		if("day".equals(localName)){
			routeDay.setDay_content(dayContent.toString());
			routeDays.add(routeDay);
			routeDay = null;
			dayContent = null;
		}else if("days".equals(localName)){
			routeData.setDays(routeDays);
			routeDays = null;
		}
		//一个节点对应的数据已经存储到对应的对象中，tag清空
		tag = null;
	}
   }


}
