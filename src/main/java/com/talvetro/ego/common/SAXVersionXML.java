/*
 * A SAX handler that creates a fresh Version when each document starts and fills it from the
 * attributes of upgrade elements; call getVersion after parsing.
 */
package com.talvetro.ego.common;

import com.talvetro.ego.model.Version;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class SAXVersionXML extends DefaultHandler {
	private Version version;

	public Version getVersion() {
		return version;
	}

	@Override
	public void startDocument() throws SAXException {
		version = new Version();
	}

	@Override
	public void startElement(String uri, String localName, String qName,
			Attributes attributes) throws SAXException {
		// 遇到upgrade节点时读取版本信息
		if (localName.equals("upgrade")) {
			// getValue returns null for a missing attribute, and that null is stored; a later
			// upgrade element overwrites the earlier values.
			version.setAppName(attributes.getValue("appName"));
			version.setAppPath(attributes.getValue("appPath"));
			version.setVersionName(attributes.getValue("versionName"));
			version.setVersionCode(attributes.getValue("versionCode"));
			version.setForce(attributes.getValue("force"));

		}
	}
}
