package com.fenmedor.util.configuration;

import java.io.FileInputStream;
import java.io.InputStream;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * 此配置对象可以加载XML文件，使其成为属性的集合。<br/>
 * 通过根元素以下所有层次上标签的嵌套的表达，例如：<br/>
 * <configure-item><br/>
 * 	<izxiz zxz="test" zxxx="13"></izxiz><br/>
 * </configure-item><br/>
 * 将被存储为<br/>
 * izxiz.zxz = test<br/>
 * izxiz.zxxx = 13<br/>
 */
public class XmlConfiguration extends BaseConfiguration {
	
	///////////////////////////////////////////////////////////////////////////
	//Constructor

	/**
	 * 构造一个空的Xml配置。
	 */
	public XmlConfiguration() {
		super();
	}
	
	public XmlConfiguration(String fileName) throws ConfigurationException{
		try{
			// Every failure, including a missing file, is wrapped in ConfigurationException.
			loadFile(new FileInputStream(fileName));
		} catch(Exception e){
			throw new ConfigurationException(e);
		}
	}
	
	public XmlConfiguration(InputStream is) throws ConfigurationException{
		try{
			loadFile(is);
		} catch(Exception e){
			throw new ConfigurationException(e);
		}
	}

	///////////////////////////////////////////////////////////////////////////
	//Helper Function
	
	private void loadFile(InputStream is) throws ConfigurationException {
		Document doc = null; 
		
		try{
			DocumentBuilderFactory bf = DocumentBuilderFactory.newInstance();
			// 禁止加载外部实体和外部DTD
			bf.setFeature("http://xml.org/sax/features/external-general-entities", false);
			bf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			bf.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
			// Comments and whitespace between elements are dropped so they do not become text
			// values.
			bf.setIgnoringComments(true);
			bf.setIgnoringElementContentWhitespace(true);
			DocumentBuilder builder = bf.newDocumentBuilder();
			// Parse errors are wrapped, so doc is never null after this block.
			doc = builder.parse(is);
		} catch(Exception e){
			throw new ConfigurationException(e);
		}
		// The root element's name is not used in keys; addConfigureNode stops below it.
		Element elemConf = doc.getDocumentElement();
		
		loadTree(elemConf);
	}
	
	private void loadTree(Node element) {
		// Attributes are read only from leaf elements; attributes on elements with children are
		// ignored.
		if(!element.hasChildNodes()){
			NamedNodeMap atts = element.getAttributes();
			if(atts != null){
				for(int i=0; i<atts.getLength(); i++){
					Node attName = atts.item(i);
					addConfigureNode(element, attName.getNodeName(), attName.getNodeValue());
				}
			}
			return;
		}
		
		NodeList nl = element.getChildNodes();
		for(int i=0; i<nl.getLength(); i++){
			Node child = nl.item(i);
			
			if(child.getNodeType() == Node.TEXT_NODE){
				String value = child.getNodeValue().trim();
				// Whitespace-only text is skipped; other text is stored under its enclosing
				// element's name.
				if(value.length() == 0) continue;
				Node p = child.getParentNode();
				addConfigureNode(p.getParentNode(), p.getNodeName(), value);
			}
			loadTree(child);
		}
	}
	
	private void addConfigureNode(Node parent, String key, String value) {
		for(Node now = parent; now!=null; now=now.getParentNode()){
			// Stops at the root element, so the root name is never part of the key. Example:
			// root/izxiz with zxz="test" gives "izxiz.zxz". Text right under the root comes with
			// the document as parent and is stored under the root's name.
			if(now.getNodeType() == Node.DOCUMENT_NODE
					|| now.getParentNode().getNodeType() == Node.DOCUMENT_NODE) break;
			key = now.getNodeName()+"."+key;
		}
		
		// A later duplicate path overwrites the earlier value.
		configuration.put(key, value);
	}
	
}
