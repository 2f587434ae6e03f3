/*
 * Loads an XML file from the app's assets and maps each child of the root element onto a new
 * instance of a sample object's class. Text from child elements is copied into public String or
 * Integer fields of the same name. parse returns null on any parser, SAX or I/O failure, and
 * parseXmlToBean then returns an empty list.
 */
package com.bravavo.game.helper;

import android.app.Activity;

import java.io.IOException;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

public class Helper_XML_Dom {
	public static Document parse(Activity activity, String filePath) {
		DocumentBuilderFactory builderFactory = DocumentBuilderFactory.newInstance();
		DocumentBuilder builder;
		Document document = null;
		try {
			builder = builderFactory.newDocumentBuilder();
			document = builder.parse(activity.getResources().getAssets()
					.open(filePath));
		} catch (ParserConfigurationException e) {
			e.printStackTrace();
		} catch (SAXException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return document;
	}
	
	/**
	 * obj is used only for its class, which needs a public no-argument constructor; the list holds
	 * new instances, never obj itself.
	 */
	public static List<?> parseXmlToBean(Activity activity, String filePath,
			Object obj) {
		List ret = new ArrayList();
		
		Document doc = parse(activity, filePath);
		if(doc != null) {
			Element root = doc.getDocumentElement();
			NodeList beans = root.getChildNodes();
			if (beans != null) {
				if (obj != null) {
					Class<?> cl = obj.getClass();
					try {
						int size = beans.getLength();
						for (int i = 0; i < size; i++) {
							// Only beans with at least one String or Integer field set are kept,
							// so whitespace text nodes between elements, which have no children,
							// are dropped.
							boolean bInit = false;
							
							Node bean = beans.item(i);
							Object item_bean = cl.newInstance();
														
							// 逐一取出bean元素的子节点，按同名公共字段赋值
							for (Node node = bean.getFirstChild(); node != null; node = node
									.getNextSibling()) {
								
								if (node.getNodeType() == Node.ELEMENT_NODE) {
									String tag = node.getNodeName();
									try {
										Field f = obj.getClass().getField(tag);
										if (f != null && node.getFirstChild() != null) {
											if (f.getType() == String.class) {
												bInit = true;
												// An empty element has no first child and is
												// skipped by the check above.
												f.set(item_bean, node.getFirstChild().getNodeValue());
											} else if (f.getType() == Integer.class) {
												bInit = true;
												// Integer.decode accepts decimal, "0x" or "#" hex,
												// and leading-zero octal; for example, "0x1F" sets
												// 31.
												f.set(item_bean,
														Integer.decode(node.getFirstChild().getNodeValue()));
											}
										}

									} catch (NoSuchFieldException e) {
										// A child tag with no matching public field is printed and
										// skipped, and the remaining tags still load.
										e.printStackTrace();
									}
								}
							}
							
							if(bInit) {
								ret.add(item_bean);
							}
						}
						// If creating an instance or setting a field throws, the catches below let
						// the partly filled list be returned at the end.
						return ret;
					} catch (InstantiationException e1) {
						e1.printStackTrace();
					} catch (IllegalAccessException e1) {
						e1.printStackTrace();
					}
				}
			}
		}
		return ret;
	}
}
