/*
 * Builds and reads the XML messages sent under /Root/Pair/..., and keeps a local device list file
 * under /Root/Push/GetDevList/.... Documents are built with XPath-guided node creation
 * (setXmlNodeValue, setXmlNodeEmpty) and read back with XPath lookups and the "type|value" split
 * in getResult. They are serialized either bare or inside a text frame: "@ieM", a four-digit
 * length, a four-digit sequence number, "0000", the XML, then the sequence number again. Each file
 * method parses the list file, changes the document, and rewrites the whole file through
 * XmlDevice.docToBytesNoPrefix; addToFile and saveIpcListToFile first create a skeleton file when
 * none exists.
 */
package com.tech.xml;

import com.MaApplication;
import com.seldeto.manage.CtrlManage;
import com.tech.struct.StructP2pDevInfo;
import com.util.SharedPreferencesUtil;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;
import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathExpressionException;
import javax.xml.xpath.XPathFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class XmlServer {
	/**
	 * Every file method resolves this name against MaApplication.getDataFilePath(), so they all
	 * read and rewrite the same file.
	 */
	private static final String IPC_FILE_XML_NAME = "DevList.xml";
	/**
	 * Returns a fresh document with no root element; the first setXmlNodeValue or setXmlNodeEmpty
	 * call on it creates "Root" as the document element.
	 */
	public static Document getDocument() {
		DocumentBuilderFactory documentBuilderFactory = DocumentBuilderFactory.newInstance();
		DocumentBuilder documentBuilder = null;
		try {
			documentBuilder = documentBuilderFactory.newDocumentBuilder();
		} catch (ParserConfigurationException e) {
			e.printStackTrace();
		}

		Document document = documentBuilder.newDocument();
		return document;
	}
	
	/**
	 * Serializes the node without an XML declaration and wraps it in the text frame. The length
	 * field counts Java chars of the XML, not encoded bytes: a 123-char body gives "0123". %04d
	 * pads to at least four digits, so a body of 10000 chars or more widens the field. The
	 * sequence number comes from CtrlManage's shared counter and is written both before and after
	 * the body. Any exception is printed and null is returned.
	 */
	public static String getXml(DOMSource src) {
		try {
			Properties outFormat = new Properties();
			outFormat.setProperty(OutputKeys.OMIT_XML_DECLARATION, "yes");
			Transformer transformer = TransformerFactory.newInstance().newTransformer();
			transformer.setOutputProperties(outFormat);
			ByteArrayOutputStream os = new ByteArrayOutputStream();
			StreamResult des = new StreamResult(os);
			transformer.transform(src, des);
			StringBuilder xmlSb = new StringBuilder();
			// ByteArrayOutputStream.toString() decodes the bytes with the platform default
			// charset.
			xmlSb.append(os.toString());

			StringBuilder sb = new StringBuilder();
			sb.append("@ieM");// 前缀 
			sb.append(String.format("%04d",xmlSb.toString().length()).toString());// 总长度，数据部分
																		// 四位字节的长度值
			String strTrackNum = String.format("%04d",CtrlManage.getSingleton().getPackNum()).toString();
			sb.append(strTrackNum);// 流水号 ，固定四个字节

			sb.append("0000");// 协议类型
			sb.append(xmlSb.toString());// 数据 xml

			sb.append(strTrackNum);// 流水号 ，固定四个字节
			return sb.toString();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * @Title: getXml2 
	 * @Description:   获取没有固定前缀码的xml文件
	 */
	public static String getXml2(DOMSource src) {
		// Same serialization as getXml, but returns the XML alone, with no frame and no sequence
		// number; returns null on failure.
		try {
			Properties outFormat = new Properties();
			outFormat.setProperty(OutputKeys.OMIT_XML_DECLARATION, "yes");
			Transformer transformer = TransformerFactory.newInstance()
					.newTransformer();
			transformer.setOutputProperties(outFormat);
			ByteArrayOutputStream os = new ByteArrayOutputStream();
			StreamResult des = new StreamResult(os);
			transformer.transform(src, des);
			StringBuilder xmlSb = new StringBuilder();
			xmlSb.append(os.toString());
			return xmlSb.toString();
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return null;
	}
	
	/**
	 * 
	 * @param doc
	 * @param xpathStr
	 * @return
	 */
	public static String getXmlNodeValue(Document doc, String xpathStr) {
		// A slash is prepended to the caller's path, so "/Root/Pair/Client/Id" becomes
		// "//Root/Pair/Client/Id", which matches a Root element at any depth. XPathConstants.NODE
		// yields the first match in document order.
		XPath xpath = XPathFactory.newInstance().newXPath();
		String path = "/" + xpathStr;

		try {
			Node node = (Node) xpath.evaluate(path, doc, XPathConstants.NODE);
			// Only the first child's value is returned. An element holding text gives that text;
			// an element whose first child is another element gives null, because element nodes
			// have no value. An empty element, no match, or an invalid expression (its exception
			// is swallowed) also gives null.
			if (null != node && node.getFirstChild() != null) {
				return node.getFirstChild().getNodeValue();
			}
		} catch (XPathExpressionException e) {
		}

		return null;
	}
	
	/**
	 * 获取xml节点的err错误
	 * @param doc
	 * @param xpathStr
	 * @return
	 */
	public static String getResultErr(Document doc, String xpathStr) {
		// After getXmlNodeValue adds its slash, the path is "//Root/Pair/<name>/Err". A reply of
		// "ERR|00" splits into ["ERR","00"] and returns "00"; text with no bar, or with more than
		// one bar, returns null.
		String value = getXmlNodeValue(doc, "/Root/Pair/" + xpathStr + "/Err");
		if (value != null) {
			String[] valueArr = value.split("\\|");
			if (valueArr.length == 2) {
				return valueArr[1];//错误码
			} else {
				return null;
			}
		} else {
			return null;
		}
	}
	
	public static boolean isExist(Document doc, String xpathStr) {
		// Returns true when the prefixed path matches any node; an invalid expression counts as
		// absent.
		XPath xpath = XPathFactory.newInstance().newXPath();
		String path = "/" + xpathStr;

		try {
			Node node = (Node) xpath.evaluate(path, doc, XPathConstants.NODE);
			if (null != node ) {
				return true;
			}
		} catch (XPathExpressionException e) {
		}

		return false;
	}
	
	public static Node getNode(Document doc, String xpathStr) {
		// Uses the same lookup as isExist but returns the first matching node, or null when
		// nothing matches or the expression is invalid.
		XPath xpath = XPathFactory.newInstance().newXPath();
		String path = "/" + xpathStr;

		try {
			Node node = (Node) xpath.evaluate(path, doc, XPathConstants.NODE);
			if (null != node ) {
				return node;
			}
		} catch (XPathExpressionException e) {
		}

		return null;
	}
	
	public static NodeList getNodeList(Document doc, String xpathStr) {
		// Returns the child list of the first node the prefixed path matches, text nodes included;
		// returns null on an invalid expression.
		XPath xpath = XPathFactory.newInstance().newXPath();
		String path = "/" + xpathStr;
		try {
			NodeList node = (NodeList) xpath.evaluate(path, doc, XPathConstants.NODESET);
			if (null != node) {
				return node.item(0).getChildNodes();
			}
		} catch (XPathExpressionException e) {
		}

		return null;
	}
	
	 /**
     * 检查节点是否存在，不存在创建节点，设置节点值
     * 
     * @param doc
     * @param value
     */
	public static void setXmlNodeValue(Document doc, String nodePathStr, String value) {
		// Splitting "/Root/Pair/Client/Id" gives ["", "Root", "Pair", "Client", "Id"], so the loop
		// starts at 1 and builds "//Root", "//Root/Pair", and so on, one step at a time. An
		// element already on the path is reused as it is, and only a newly created last element
		// receives the text; a second call on an existing leaf therefore leaves its earlier text
		// in place.
		String[] nodeNameArr = nodePathStr.split("/");
		 Element root = doc.getDocumentElement();
		 XPath xpath = XPathFactory.newInstance().newXPath();
         String path = "/";
         // parent starts as the document element, which is null on a fresh document. The i==1 step
         // appends to the document itself, and each step then sets parent to the element just
         // found or made.
         Element parent = root;
		for(int i=1;i<nodeNameArr.length;i++){
			Element tmp = null;
			path += "/" + nodeNameArr[i];
			try {
				 tmp = (Element) xpath.evaluate(path, doc, XPathConstants.NODE);
		            if(tmp == null){
		                tmp = doc.createElement(nodeNameArr[i]);
		                	// 到达子节点
		                    if(i+1 == nodeNameArr.length){
		                        tmp.appendChild(doc.createTextNode(value));
		                    }
		                if(i==1){
		                    doc.appendChild(tmp);
		                }
		                else{
		                    parent.appendChild(tmp);
		                }
		            }
			} catch (XPathExpressionException e) {
				// On an invalid expression the element is still created under the current parent,
				// but it gets no text even when it is the last segment.
				tmp = doc.createElement(nodeNameArr[i]);
				parent.appendChild(tmp);
			}
			// 进入子节点
            parent = tmp;
		}
	}
	
	/**
	 * 通过Node路径，来添加一个空的节点<StartTime></StartTime>
	 * @param doc
	 * @param nodePathStr
	 */
	public static void setXmlNodeEmpty(Document doc, String nodePathStr) {
		// Walks the path exactly as setXmlNodeValue does but writes no text, so a new leaf
		// serializes as an empty element such as <Err/>. An existing leaf keeps its content.
		String[] nodeNameArr = nodePathStr.split("/");
		 Element root = doc.getDocumentElement();
		 XPath xpath = XPathFactory.newInstance().newXPath();
         String path = "/";
         Element parent = root;
		for(int i=1;i<nodeNameArr.length;i++){
			Element tmp = null;
			path += "/" + nodeNameArr[i];
			try {
				 tmp = (Element) xpath.evaluate(path, doc, XPathConstants.NODE);
		            if(tmp == null){
		                tmp = doc.createElement(nodeNameArr[i]);
		                if(i==1){
		                    doc.appendChild(tmp);
		                }
		                else{
		                    parent.appendChild(tmp);
		                }
		            }
			} catch (XPathExpressionException e) {
				tmp = doc.createElement(nodeNameArr[i]);
				parent.appendChild(tmp);
			}
			// 进入子节点
            parent = tmp;
		}
	}
	
	/**
	 * 该getResult专门强对<ListN>255|0<ListN/>
	 * 分割|，去第[1]个字节
	 * @param node
	 * @return
	 */
	public static String getResult(Node node) {
		// Expects text in "type|value" form: "S32,0,2|3" splits into ["S32,0,2","3"] and returns
		// "3". A null node returns null, and a non-null node must have a first child. Text with no
		// bar, or with two or more bars, returns null.
		String stateResult = null;
		if (node == null) {
			return null;
		}else
		{
			stateResult = node.getFirstChild().getNodeValue();
		}
		if (stateResult != null) {
			String[] stateResultArr = stateResult.split("\\|");
			if(stateResultArr.length==2)
			{
				return stateResultArr[1];//返回结果
			}else{
				return null;
			}
		} else {
			return null;
		}
	}
	
	/**
	 * 获取xml节点的字符串值
	 * @param node
	 * @return
	 */
	public static String getLabelStr(Node node)
	{
		// Requires the node to have a first child. The raw value is returned with no splitting, so
		// "ERR|00" comes back whole.
		return node.getFirstChild().getNodeValue();
	}
	
	/**
	 * 
	 * @Title: getXmlLabel 
	 * @Description: 获取当前的xml的标签
	 * eg: <Root> <Pair> <Client> </Client>  </Pair> </Root>
	 *     getXmlLabel[0]= "Root"
	 *     getXmlLabel[1]= "Pair"
	 *     getXmlLabel[2]= "Client"
	 *  
	 */
	public static String [] getXmlLabel(Document doc)
	{
		// Each slot stays null when its level is missing. Only the first child at each level is
		// examined, so whitespace text before an element (as in indented XML) leaves Label[1] and
		// Label[2] null. For <Root><Pair><Client/></Pair></Root> the result is
		// {"Root","Pair","Client"}.
		String [] Label = new String [3];
		Element element = doc.getDocumentElement();
		if (element != null) {
			Label[0] = element.getNodeName();
			if (element.getChildNodes() != null
					&& element.getChildNodes().getLength() > 0) {
				Node childNode = element.getChildNodes().item(0);
				if (childNode.getNodeType() == Node.ELEMENT_NODE) {
					Element childElement = (Element) childNode;
					Label[1]=childElement.getNodeName();
					if (childElement.getChildNodes() != null
							&& childElement.getChildNodes().getLength() > 0) {
						childNode = childElement.getChildNodes().item(0);
						if (childNode.getNodeType() == Node.ELEMENT_NODE) {
							childElement = (Element) childNode;
							Label[2]=childElement.getNodeName();
						}
					}
				}
			}
		}
		return Label;
	}
	
	/**
	 * 生成登录Xml
	 * @param tel
	 * @param pwd
	 * @return
	 */
	public static byte[] login(String tel,String pwd)
	{
		// Builds the login request under /Root/Pair/Client and frames it like getXml, except that
		// the sequence number is fixed at 0000. Length prefixes use String.length(), which counts
		// chars: an 11-char tel gives "STR,11|...". The push token from SharedPreferencesUtil must
		// be non-null. Returns the framed text as UTF-8 bytes, or null after printing any
		// exception.
		try{
		Document doc=XmlServer.getDocument();
		String token =SharedPreferencesUtil.getPushToken();
		//Android->：  <Id>STR,长度|账号</Id>
		XmlServer.setXmlNodeValue(doc, "/Root/Pair/Client/Id",
				"STR," + tel.length() + "|" + tel);
		//Android->：  <Pwd>PWD,32|00000000000000000000000000000000</Pwd>
		XmlServer.setXmlNodeValue(doc, "/Root/Pair/Client/Pwd",
				"PWD," + pwd.length() + "|" + pwd);
		//Android->：  <Type>TYP,ANDROID|0</Type>
		XmlServer.setXmlNodeValue(doc, "/Root/Pair/Client/Type",
				"TYP,ANDROID|0");
		//Android->：  <Token>STR,140|TestToken</Token>
		XmlServer.setXmlNodeValue(doc, "/Root/Pair/Client/Token",
				"STR," + token.length() + "|" + token);
		//Android->：  <Action>TYP,IN|0</Action>
		XmlServer.setXmlNodeValue(doc, "/Root/Pair/Client/Action",
				"TYP,IN|0");
		//Android->：  <PemNum>STR,5|26</PemNum>
		XmlServer.setXmlNodeValue(doc, "/Root/Pair/Client/PemNum",
				"STR,5|26");
		//Android->：  <DevVersion></DevVersion>
		setXmlNodeEmpty(doc,"/Root/Pair/Client/DevVersion");
		//Android->： 	<DevType></DevType>
		setXmlNodeEmpty(doc,"/Root/Pair/Client/DevType");
		//服务器->Android：<Err>ERR|00</Err>
		XmlServer.setXmlNodeEmpty(doc,"/Root/Pair/Client/Err");
		Properties outFormat = new Properties();
		outFormat.setProperty(OutputKeys.OMIT_XML_DECLARATION, "yes");
		Transformer transformer = TransformerFactory.newInstance().newTransformer();
		transformer.setOutputProperties(outFormat);
		ByteArrayOutputStream os = new ByteArrayOutputStream();
		StreamResult des = new StreamResult(os);
		transformer.transform(new DOMSource(doc.getDocumentElement()), des);
		
		StringBuilder xmlSb = new StringBuilder();
		xmlSb.append(os.toString());
		
		StringBuilder sb = new StringBuilder();
		sb.append("@ieM");// 前缀 
		// The length counts the XML's chars, so 200 chars gives "0200". With non-ASCII content the
		// UTF-8 byte array returned below is longer than this count.
		sb.append(String.format("%04d",xmlSb.toString().length()).toString());// 总长度，数据部分
																	// 四位字节的长度值
		String strTrackNum = String.format("%04d",0).toString();
		sb.append(strTrackNum);// 流水号 ，固定四个字节

		sb.append("0000");// 协议类型
		sb.append(xmlSb.toString());// 数据 xml

		sb.append(strTrackNum);// 流水号 ，固定四个字节
		return sb.toString().getBytes("UTF8");
		}catch(Exception e)
		{
			e.printStackTrace();
		}
		 return null;
	}
	
	/**
	 * 生成一个推送注册xml文档（带前缀）
	 * @param Id
	 * @return
	 */
	public static byte [] pushRegister(String Id)
	{
		// Here the Id length is its byte count in the platform default charset, unlike login's
		// char counts. Framing comes from getXml, so the sequence number is taken from CtrlManage.
		// Only UnsupportedEncodingException is caught here.
		try {
			Document doc=XmlServer.getDocument();
			//APP->：  <Id>STR,长度|ID</Id>
			XmlServer.setXmlNodeValue(doc, "/Root/Pair/Push/Id",
					"STR," + Id.getBytes().length + "|" + Id);
			//服务器->APP：  <Err>ERR|00</Err>
			XmlServer.setXmlNodeEmpty(doc,"/Root/Pair/Push/Err");
			
			return XmlServer.getXml(new DOMSource(doc.getDocumentElement()))
					.getBytes("UTF8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return null;
	}
	
	/**
	 * 生成一个推送注册xml文档（不带前缀）
	 * @return
	 */
	public static byte [] pushRegister2(String Id)
	{
		try {
			// Builds the same document as pushRegister but serializes it bare through getXml2.
			Document doc=XmlServer.getDocument();
			XmlServer.setXmlNodeValue(doc, "/Root/Pair/Push/Id",
					"STR," + Id.getBytes().length + "|" + Id);
			XmlServer.setXmlNodeEmpty(doc,"/Root/Pair/Push/Err");
			return XmlServer.getXml2(new DOMSource(doc.getDocumentElement()))
					.getBytes("UTF8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return null;
	}
	
	/**
	 * 删除node节点
	 * @param doc
	 * @param nodePathStr
	 */
	public static void removeXmlNode(Document doc, String nodePathStr) 
	{
		// Walks the path one segment at a time, and a segment with no match is skipped without
		// moving parent. At the last segment, the match is removed from the current parent: for
		// "/Root/Push/GetDevList/List3", parent ends at GetDevList before List3 is removed. Errors
		// are printed and the walk continues.
		String[] nodeNameArr = nodePathStr.split("/");
		Element root = doc.getDocumentElement();
		Element parent = root;
		XPath xpath = XPathFactory.newInstance().newXPath();
		String path = "/";

		for (int i = 1; i < nodeNameArr.length; i++) {
			path += "/" + nodeNameArr[i];

			try {
				Element tmp = (Element) xpath.evaluate(path, doc,XPathConstants.NODE);
				
				if (null == tmp) {
					continue;
				}
				// 到达子节点
				if (i + 1 == nodeNameArr.length) {				
					parent.removeChild(tmp);
				}

				// 进入子节点
				parent = tmp;
			} catch (Exception e) {
				e.printStackTrace();			
			}
		}
	}
	
	/**
	 * 读取本地设备列表文件
	 * @return
	 */
	public static Document readDevListXmlFile() 
	{
		// Returns the parsed list file, or null when the file is missing or cannot be parsed.
		String fileName = new String(IPC_FILE_XML_NAME);

		File f = new File(MaApplication.getDataFilePath(), fileName);
		
		FileInputStream fileInputStream=null;
		try {
			fileInputStream = new FileInputStream(f);
			DocumentBuilder builder=DocumentBuilderFactory.newInstance().newDocumentBuilder();  
			Document doc=builder.parse(fileInputStream);  
			return doc;

		} catch (Exception e1) {
			e1.printStackTrace();
			return null;
		}	
	}
	
	/**
	 * 解析XML文件
	 * @param doc
	 * @return
	 */
	public static List<StructP2pDevInfo> parseDevList(Document doc) {  	   	
    	// The entry count comes from ListN ("S32,0,2|3" gives 3), and entries List0 through
    	// List{n-1} are looked up by name. An entry with no Did is skipped. When Did is present,
    	// EventNum must also be present and numeric, because its value goes straight to
    	// Integer.parseInt. Each device is marked not shared with run flag 1, and Owner fills the
    	// tel field.
    	List<StructP2pDevInfo> list = new ArrayList<StructP2pDevInfo>(); 	    	
    					
		Node listNNode = getNode(doc, "/Root/Push/GetDevList/ListN");
		if (listNNode != null) {
			String listN = getResult(listNNode);
			if (listN != null) {
				int id = Integer.parseInt(listN);

				for (int i = 0; i < id; i++) {
					Node didNode = getNode(doc,"/Root/Push/GetDevList/List" + i + "/Did");
					Node psdNode = getNode(doc,"/Root/Push/GetDevList/List" + i + "/Psw");
					Node noticeNode = getNode(doc,"/Root/Push/GetDevList/List" + i + "/EventNum");
					Node ownerNode = getNode(doc,"/Root/Push/GetDevList/List" + i + "/Owner");
					Node listNode = getNode(doc,"/Root/Push/GetDevList/List" + i + "/Name");
					String did = getResult(didNode);
					String psd = getResult(psdNode);
					String noticeCnt = getResult(noticeNode);
					String owner = getResult(ownerNode);
					getResult(listNode);
					
					if (did != null) {
						StructP2pDevInfo p2pDevInfo = new StructP2pDevInfo();
						p2pDevInfo.setDid(did);
						p2pDevInfo.setPsw(psd);					
						p2pDevInfo.setNoticeCnt(Integer.parseInt(noticeCnt));
						p2pDevInfo.setShare(false);
						p2pDevInfo.setRunFlag(1);
						p2pDevInfo.setTel(owner);
						list.add(p2pDevInfo);
					}
				}
			}
		}
    					
		return list;
	}
	
	/**
	 * 把当前IPC从文件中删除
	 * @param did
	 * @return
	 */
	public static boolean removeIpcToFile(String did) {
		// A null did returns false without touching the file. Otherwise the file is parsed,
		// updated and rewritten in full, and true is returned even when no entry matched.
		if(did == null){
			return false;
		}
		String fileName = new String(IPC_FILE_XML_NAME);

		File f = new File(MaApplication.getDataFilePath(), fileName);
		
		FileInputStream fileInputStream=null;
		try {
			fileInputStream = new FileInputStream(f);
			DocumentBuilder builder=DocumentBuilderFactory.newInstance().newDocumentBuilder();  
			Document doc=builder.parse(fileInputStream);

			Node listNNode = getNode(doc, "/Root/Push/GetDevList/ListN");
			if (listNNode != null) {
				String listN = getResult(listNNode);
				if (listN != null) {
					int id = Integer.parseInt(listN);
					if (id > 0) {
						// TotalN and ListN are both set before the search, but setXmlNodeValue
						// does not overwrite existing text, so after the search they are written
						// directly once an entry was removed.
						setXmlNodeValue(doc, "/Root/Push/GetDevList/TotalN", "S32," + 0+ "," + 2 + "|" + (id - 1));
						setXmlNodeValue(doc, "/Root/Push/GetDevList/ListN", "S32," + 0+ "," + 2 + "|" + (id - 1));
						boolean isDispos = false;
						// The match uses contains on the raw Did text ("STR,n|did"), so any entry
						// whose text contains did as a substring counts. Trace with three entries
						// and a match at List1: List1 is removed. At i=2, List2's Did, Psw,
						// EventNum and Owner are copied into a new List1 appended at the end of
						// GetDevList, and List2 is removed, leaving List0 and List1. Every List<i>
						// below ListN must have a Did, or the resulting exception makes the method
						// return false.
						for (int i = 0; i < id; i++) {
							Node didNode = getNode(doc,"/Root/Push/GetDevList/List" + i + "/Did");
							String didTmp = didNode.getFirstChild().getNodeValue();
							if (didTmp != null && didTmp.contains(did)) {
								removeXmlNode(doc, "/Root/Push/GetDevList/List" + i);
								isDispos = true;
							} else if (isDispos == true) {
								// 后面的设备依次前移一位
								Node psdNode = getNode(doc,"/Root/Push/GetDevList/List" + i + "/Psw");
								Node noticeNode = getNode(doc,"/Root/Push/GetDevList/List" + i + "/EventNum");
								Node ownerNode = getNode(doc,"/Root/Push/GetDevList/List" + i + "/Owner");
								setXmlNodeValue(doc, "/Root/Push/GetDevList/List" + (i - 1) + "/Did", didNode.getFirstChild().getNodeValue());
								setXmlNodeValue(doc, "/Root/Push/GetDevList/List" + (i - 1) + "/Psw", psdNode.getFirstChild().getNodeValue());
								setXmlNodeValue(doc, "/Root/Push/GetDevList/List" + (i - 1) + "/EventNum", noticeNode.getFirstChild().getNodeValue());
								setXmlNodeValue(doc, "/Root/Push/GetDevList/List" + (i - 1) + "/Owner", ownerNode.getFirstChild().getNodeValue());
								removeXmlNode(doc, "/Root/Push/GetDevList/List" + i);
							}
						}
						if (isDispos) {
							getNode(doc, "/Root/Push/GetDevList/TotalN").setTextContent("S32," + 0+ "," + 2 + "|" + (id - 1));
							getNode(doc, "/Root/Push/GetDevList/ListN").setTextContent("S32," + 0+ "," + 2 + "|" + (id - 1));
						}
					}
				}
			}
			
			// Opening the FileOutputStream truncates the file before the new bytes are written.
			byte [] xmlBuf = XmlDevice.docToBytesNoPrefix(doc);
			FileOutputStream bw = new FileOutputStream(f);
			bw.write(xmlBuf);
			bw.close();
			return true;

		} catch (Exception e1) {
			e1.printStackTrace();
			return false;
		}
	}
	
	public static boolean addToFile(StructP2pDevInfo p2pDevInfo) {
		String fileName = new String(IPC_FILE_XML_NAME);

		File f = new File(MaApplication.getDataFilePath(), fileName);
		//如果本地文件不存在，先创建
		if (!f.exists()) {
			// A missing file is first created as a skeleton holding only
			// /Root/Push/GetDevList/Err, so the parse below has a document to extend. If creation
			// fails, FileInputStream throws and the method returns false.
			createDevListFile(f);
		}
		FileInputStream fileInputStream=null;
		try {
			fileInputStream = new FileInputStream(f);
			DocumentBuilder builder=DocumentBuilderFactory.newInstance().newDocumentBuilder();  
			Document doc=builder.parse(fileInputStream);  
			XmlDevice.addIpcToDoc(doc, p2pDevInfo);
			byte [] xmlBuf = XmlDevice.docToBytesNoPrefix(doc);
			FileOutputStream bw = new FileOutputStream(f);
			bw.write(xmlBuf);
			bw.close();
			return true;

		} catch (Exception e1) {
			e1.printStackTrace();
			return false;
		}	
	}
	
	public static boolean saveIpcListToFile(Document doc) {
		String fileName = new String(IPC_FILE_XML_NAME);

		File f = new File(MaApplication.getDataFilePath(), fileName);
		//如果本地文件不存在，先创建
		if (!f.exists()) {
			// The skeleton written here is overwritten right below by doc's bytes, so the file
			// ends up holding only doc.
			createDevListFile(f);
		}

		try {
			byte [] xmlBuf = XmlDevice.docToBytesNoPrefix(doc);
			FileOutputStream bw = new FileOutputStream(f);
			bw.write(xmlBuf);
			bw.close();
			return true;

		} catch (Exception e1) {
			e1.printStackTrace();
			return false;
		}	
	}
	
	/**
	 * Only the entry at index is considered, and only when its Did, reduced by
	 * XmlDevice.getStrResult, equals the device's did. An index outside 0..ListN-1 changes
	 * nothing, yet the file is still rewritten and true returned. The password is formatted as
	 * "PWD,<default-charset byte count>|pwd", or as "PWD,0|" when it is null.
	 */
	public static boolean modifyPwdToFile(StructP2pDevInfo p2pDevInfo, int index) {
		String fileName = new String(IPC_FILE_XML_NAME);

		File f = new File(MaApplication.getDataFilePath(), fileName);
		FileInputStream fileInputStream=null;
		try {
			fileInputStream = new FileInputStream(f);
			DocumentBuilder builder=DocumentBuilderFactory.newInstance().newDocumentBuilder();  
			Document doc=builder.parse(fileInputStream);

			Node listNNode = getNode(doc, "/Root/Push/GetDevList/ListN");
			if (listNNode != null) {
				String listN = getResult(listNNode);
				if (listN != null) {
					int id = Integer.parseInt(listN);
					if (id > 0) {
						for (int i = 0; i < id; i++) {
							if (i == index) {
								Node didNode = getNode(doc,"/Root/Push/GetDevList/List" + i + "/Did");
								String devId = XmlDevice.getStrResult(didNode.getFirstChild().getNodeValue());
								String devPsd = p2pDevInfo.getPsw();
								if (p2pDevInfo.getDid() != null
										&& p2pDevInfo.getDid().equals(devId)) {
										if (devPsd != null) {
											setXmlNodeValue(doc, "/Root/Push/GetDevList/List" + i + "/Psw", "PWD," + devPsd.getBytes().length + "|" + devPsd);
										} else {
											setXmlNodeValue(doc, "/Root/Push/GetDevList/List" + i + "/Psw", "PWD," + 0 + "|");
										}
								}
							}
						}
					}
				}
			}
			
			byte [] xmlBuf = XmlDevice.docToBytesNoPrefix(doc);
			FileOutputStream bw = new FileOutputStream(f);
			bw.write(xmlBuf);
			bw.close();
			return true;

		} catch (Exception e1) {
			e1.printStackTrace();
			return false;
		}
	}

	/**
	 * Synchronized on XmlServer.class, so concurrent callers of this method write the skeleton one
	 * at a time; the other file methods take no lock. The skeleton holds Root/Push/GetDevList/Err
	 * with "ERR|00", and a write error returns false.
	 */
	public synchronized static boolean createDevListFile(File f) {
		Document doc = getDocument();
		XmlServer.setXmlNodeValue(doc, "/Root/Push/GetDevList/Err", "ERR|00");

		byte [] xmlBuf = XmlDevice.docToBytesNoPrefix(doc);
		try {
			FileOutputStream bw = new FileOutputStream(f);
			bw.write(xmlBuf);
			bw.close();
			return true;
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	}
}
