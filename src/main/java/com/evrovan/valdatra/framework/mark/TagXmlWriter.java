/*
 * Serialises tags into a "root" document with one "tag" element per tag, carrying the type as an
 * attribute and the name as element text. This is the layout XmlTagParser reads.
 */
package com.evrovan.valdatra.framework.mark;

import android.text.TextUtils;
import android.util.Xml;

import java.io.IOException;
import java.io.OutputStreamWriter;
import java.util.List;

import org.xmlpull.v1.XmlSerializer;

public class TagXmlWriter {
	
	/**
	 * A null or empty list, or a null writer, returns without writing or closing anything.
	 * Otherwise the writer is flushed and closed in the finally block, even after a serialisation
	 * error, so it cannot be reused afterwards.
	 */
	public void writeTags(List<MarkTag> allTags, OutputStreamWriter writer){
		if(allTags == null || allTags.size()<=0 || writer == null){
			return;
		}
		XmlSerializer xmlSerializer = Xml.newSerializer();
		try {
			//xml版本和字符集
			xmlSerializer.setOutput(writer);
			xmlSerializer.startDocument("UTF-8", null);
			//xml根元素
			xmlSerializer.startTag(null, "root");
			//把配置信息写入xml文件
			writeTagElements(xmlSerializer, allTags);
			xmlSerializer.endTag(null, "root");
			xmlSerializer.endDocument();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (writer != null) {
				try {
					writer.flush();
					writer.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}
	
	private void writeTagElements(XmlSerializer xmlSerializer, List<MarkTag> allTags){
		if(allTags == null || xmlSerializer == null){
			return;
		}
		try{
			for (MarkTag values : allTags) {
				xmlSerializer.startTag(null, "tag");
				xmlSerializer.attribute(null, "type", values.getType() + "");
				String text = values.getName();
				// Text is written only for non-empty names; an empty name produces a "tag" element
				// with no text.
				if (!TextUtils.isEmpty(text)) {
					xmlSerializer.text(text);
				}
				xmlSerializer.endTag(null, "tag");
			}
		}catch(Exception e){
			e.printStackTrace();
		}
		
	}
}
