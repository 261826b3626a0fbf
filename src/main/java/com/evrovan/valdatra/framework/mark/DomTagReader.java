/*
 * Reads a tag XML file from app-private storage with a DOM parser and turns the "name" attribute
 * of each "tag" element into a MarkTag. loadTags parses the file and then calls parseTags twice on
 * the root element: first for "disturb" groups with type 0, then for "common" groups with type 1.
 * All disturb tags therefore come before all common tags in the returned list.
 */
package com.evrovan.valdatra.framework.mark;

import android.content.Context;

import java.io.FileInputStream;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class DomTagReader {
	
	private Context context;
	
	public DomTagReader(Context ctx){
		context = ctx;
	}
	
	/**
	 * getElementsByTagName matches group elements at any depth, but only their direct child
	 * elements named "tag" are read, so text nodes and other elements are skipped. A missing name
	 * attribute yields an empty string from getAttribute.
	 */
	private List<MarkTag> parseTags(Element rootElement, String groupTag, int markType){
		List<MarkTag> tagList = new ArrayList<MarkTag>();
		NodeList groupNodes = rootElement.getElementsByTagName(groupTag);
		for(int i=0; i<groupNodes.getLength(); i++){
			Element disturbElement = (Element)groupNodes.item(i);
			NodeList tagNodes = disturbElement.getChildNodes();
			for(int k=0; k<tagNodes.getLength(); k++){
				Node tagNode =  tagNodes.item(k);
				if(tagNode.getNodeType()==Node.ELEMENT_NODE&& "tag".equals(tagNode.getNodeName())){
					Element tagElement = (Element)tagNode;
					String text = tagElement.getAttribute("name");
					MarkTag tagItem = new MarkTag(markType, text);
					tagList.add(tagItem);
				}
			}
		}
		return tagList;
	}
	
	/**
	 * Any failure, such as a missing file or malformed XML, makes this return null rather than an
	 * empty list, so callers must check for null.
	 */
	public List<MarkTag> loadTags(String tagFile){
		List<MarkTag> result = new ArrayList<MarkTag>();
		try{
			FileInputStream fInputStream = context.openFileInput(tagFile);
			DocumentBuilderFactory dbFactory = DocumentBuilderFactory.newInstance();
			DocumentBuilder db = dbFactory.newDocumentBuilder();
			Document doc=db.parse(fInputStream);
			Element root = doc.getDocumentElement();
			List<MarkTag> disturbList = parseTags(root, "disturb", 0);
			if(disturbList != null){
				result.addAll(disturbList);
			}
			List<MarkTag> commonList = parseTags(root, "common", 1);
			if(commonList != null){
				result.addAll(commonList);
			}
		}catch(Exception e){
			result = null;
		}
		return result;
	}
	
}
