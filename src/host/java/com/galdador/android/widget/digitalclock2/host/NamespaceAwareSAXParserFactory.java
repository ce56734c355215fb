package com.galdador.android.widget.digitalclock2.host;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.SAXException;
import org.xml.sax.SAXNotRecognizedException;
import org.xml.sax.SAXNotSupportedException;

/**
 * The JDK's SAX parser factory, made namespace-aware as the device's platform parser is, so that
 * the project's SAX handlers get each element's local name. The host names it in the system
 * property javax.xml.parsers.SAXParserFactory.
 */
public class NamespaceAwareSAXParserFactory extends SAXParserFactory {

	/**
	 * newDefaultInstance ignores the system property. newInstance would read it, find this class,
	 * and build it again without end.
	 */
	private final SAXParserFactory mDelegate = SAXParserFactory.newDefaultInstance();

	public NamespaceAwareSAXParserFactory() {
		// Only the delegate's flag counts. setNamespaceAware or setValidating called on this
		// factory are not passed on.
		mDelegate.setNamespaceAware(true);
	}

	@Override
	public SAXParser newSAXParser() throws ParserConfigurationException, SAXException {
		return mDelegate.newSAXParser();
	}

	@Override
	public void setFeature(String name, boolean value)
			throws ParserConfigurationException, SAXNotRecognizedException, SAXNotSupportedException {
		mDelegate.setFeature(name, value);
	}

	@Override
	public boolean getFeature(String name)
			throws ParserConfigurationException, SAXNotRecognizedException, SAXNotSupportedException {
		return mDelegate.getFeature(name);
	}
}
