/*
 * Parses the XML of a SAP table attribute, a series of row elements, into an immutable key/value
 * map or an immutable list of values. The text is wrapped in one root element and parsed with
 * DOCTYPE declarations rejected, and each row's child elements are matched by their id attribute
 * against fixed field names. Parse failures are thrown as RuntimeCamelException.
 */
package com.jalverex.connector.sapis.util;

import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableMap;

import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.apache.camel.RuntimeCamelException;
import org.apache.commons.lang3.StringUtils;
import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

public final class SapTableAttributeUtil {

	/**
	 * The id attribute values that mark a row's key and value cells for maps, and its value cell
	 * for lists.
	 */
	public static final String MAP_OBJECT_KEY_FIELD = "mapObjectKey";
	public static final String MAP_OBJECT_VALUE_FIELD = "mapObjectValue";
	public static final String LIST_VALUE_FIELD = "listObjectValue";

	private static final String ID = "id";
	private static final String ROW = "row";
	private static final String ROWS = "rows";

	private SapTableAttributeUtil() {
	}

	/**
	 * Returns a map of key/value pairs read from the rows of a SAP table attribute.
	 *
	 * @param tableAttributeXml
	 * @param keyField
	 * @param valueField
	 * @return
	 */
	private static Map<String, Object> transformTableAttributeXmlToMap(String tableAttributeXml, String keyField,
			String valueField) {
		Map<String, Object> transformedMap = new HashMap<>();
		Document document = readXmlStringToDocument(decorateXmlWithTag(tableAttributeXml, ROWS));
		// Row elements are found at any depth, in document order.
		NodeList nodeList = document.getElementsByTagName(ROW);
		for (int i = 0; i < nodeList.getLength(); i++) {
			final Node node = nodeList.item(i);
			final NodeList rowList = node.getChildNodes();
			String key = null;
			String value = null;
			for (int j = 0; j < rowList.getLength(); j++) {
				// Only children with attributes and child nodes are considered; their id attribute
				// picks key or value, and the text of their first child is taken.
				if (rowList.item(j).hasAttributes() && rowList.item(j).hasChildNodes()
						&& keyField.equals(rowList.item(j).getAttributes().getNamedItem(ID).getNodeValue())) {
					key = rowList.item(j).getFirstChild().getNodeValue();
				} else if (rowList.item(j).hasAttributes() && rowList.item(j).hasChildNodes()
						&& valueField.equals(rowList.item(j).getAttributes().getNamedItem(ID).getNodeValue())) {
					value = rowList.item(j).getFirstChild().getNodeValue();
				}
				// Checked after every child, so a row is stored once both are non-blank, and rows
				// missing either or holding blank text are dropped; a later row with the same key
				// replaces an earlier one.
				if (StringUtils.isNotBlank(key) && StringUtils.isNotBlank(value)) {
					// The key is looked up in lowercase in the normalization map and replaced by
					// its entry there, or kept as written when there is none.
					transformedMap.put(Constant.DEFAULT_JCSMP_PROPS_NORMALIZED_REF_MAP.getOrDefault(key.toLowerCase(), key),
							value);
				}
			}
		}
		return ImmutableMap.copyOf(transformedMap);
	}

	private static List<String> transformTableAttributeXmlToList(String tableAttributeXml, String valueField) {
		List<String> transformedList = new ArrayList<>();

		Document document = readXmlStringToDocument(decorateXmlWithTag(tableAttributeXml, ROWS));
		NodeList nodeList = document.getElementsByTagName(ROW);

		for (int i = 0; i < nodeList.getLength(); i++) {
			final Node node = nodeList.item(i);
			final NodeList rowList = node.getChildNodes();
			String value = null;
			for (int j = 0; j < rowList.getLength(); j++) {
				if (rowList.item(j).hasAttributes() && rowList.item(j).hasChildNodes()
						&& valueField.equals(rowList.item(j).getAttributes().getNamedItem(ID).getNodeValue())) {
					// If a row has more than one value cell, the last one wins.
					value = Optional.ofNullable(rowList.item(j).getFirstChild())
							.map(Node::getNodeValue)
							.orElse(null);
				}
			}
			// Checked once the row's children are read, so each row adds its value once.
			if (StringUtils.isNotBlank(value)) {
				// Rows keep their document order, and duplicate values are all kept.
				transformedList.add(value);
			}
		}

		return ImmutableList.copyOf(transformedList);
	}

	private static String decorateXmlWithTag(String xmlString, String tag) {
		// Wrapping gives the parser a single root, e.g. "<row>..</row><row>..</row>" becomes
		// "<rows><row>..</row><row>..</row></rows>".
		return new StringBuilder(String.format("<%s>", tag)).append(xmlString)
				.append(String.format("</%s>", tag))
				.toString();
	}

	public static Map<String, Object> transformTableAttributeXmlToJavaMap(String tableAttributeXml) {
		return transformTableAttributeXmlToMap(tableAttributeXml, MAP_OBJECT_KEY_FIELD, MAP_OBJECT_VALUE_FIELD);
	}

	public static List<String> transformTableAttributeXmlToList(String tableAttributeXml) {
		return transformTableAttributeXmlToList(tableAttributeXml, LIST_VALUE_FIELD);
	}

	private static Document readXmlStringToDocument(String xmlString) {
		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		try {
			// With this feature set, any input containing a DOCTYPE declaration fails to parse; if
			// the parser does not support the feature, the failure is thrown at once.
			factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
		} catch (ParserConfigurationException e) {
			throw new RuntimeCamelException(e);
		}
		try {
			DocumentBuilder builder = factory.newDocumentBuilder();
			return builder.parse(new InputSource(new StringReader(xmlString)));
		} catch (ParserConfigurationException | IOException | SAXException e) {
			throw new RuntimeCamelException(e);
		}
	}
}
