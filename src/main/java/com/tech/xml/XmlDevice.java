/*
 * Builds and reads tagged XML messages exchanged with a device. Request builders start from an
 * empty DOM, create elements along slash paths such as /Root/Host/<command>/<field>, fill leaves
 * with "TAG,params|value" strings or leave them empty, add an empty Err element in most cases, and
 * serialise through getXml, which frames the XML with a header, byte length and a pack number from
 * CtrlManage. Parsers look nodes up by XPath, strip the part before '|' from each value, and copy
 * Total, Offset, Ln, the numbered L0..L(n-1) entries and Err into struct objects. Small helpers
 * encode and decode single values in the same format.
 */
package com.tech.xml;

import android.text.TextUtils;

import com.MaApplication;
import com.seldeto.manage.CtrlManage;
import com.cyrevik.R;
import com.tech.struct.StructFskWirelessDev;
import com.tech.struct.StructMutilList;
import com.tech.struct.StructMuxData;
import com.tech.struct.StructMuxList;
import com.tech.struct.StructP2pDevInfo;
import com.tech.struct.StructSettingListString;
import com.tech.struct.StructSettingWireless;
import com.tech.struct.StructSettingWirelessAutoCode;
import com.tech.util.ToastUtil;
import com.util.SharedPreferencesUtil;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerConfigurationException;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.TransformerFactoryConfigurationError;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;
import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathExpressionException;
import javax.xml.xpath.XPathFactory;

import org.w3c.dom.DOMException;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

/**
 * Every member is static and the class declares no fields, so each builder works on its own fresh
 * Document; the only state shared between calls is the pack number read from the CtrlManage
 * singleton inside getXml.
 */
public class XmlDevice {
    /**
     * Appends one child element named label under elem, holding jValue as a single text node; the
     * new element must be created through doc because DOM nodes can only be inserted into the
     * document that created them.
     */
    public static void AddElement(Document doc, Element elem, String label, String jValue) {
        Element elem2 = doc.createElement(label);
        elem2.appendChild(doc.createTextNode(jValue));
        elem.appendChild(elem2);
    }

    /**
     * Returns a new, empty in-memory DOM Document built with default factory settings; every
     * request builder below starts from one and lets setXmlNodeValue or setXmlNodeEmpty create the
     * Root element on first use.
     */
    public static Document getDocument() {
        // 在内存里面新建一个文档
        DocumentBuilderFactory docBuilderFactory = DocumentBuilderFactory
                .newInstance();
        DocumentBuilder docBuilder = null;
        try {
            docBuilder = docBuilderFactory.newDocumentBuilder();
        } catch (ParserConfigurationException e) {
            e.printStackTrace();
        }

        Document document = docBuilder.newDocument();
        return document;
    }

    // 该方法为转换成xml
    public static String getXml(DOMSource domSource) {
        // Uses "@ieM" as the frame header; getP2PServer and getTokenServer call the two-argument
        // form to use a different header.
        return getXml(domSource, "@ieM");
    }

    // 该方法为转换成xml
    public static String getXml(DOMSource domSource, String headStr) {
        // Serialises the DOM subtree and wraps it as headStr + four-digit byte length + four-digit
        // pack number + "0000" + XML + the same pack number again.
        StreamResult streamResult = null;
        String content = null;
        try {
            Properties props = new Properties();
            // Omitting the XML declaration makes the output begin directly with the root tag, so
            // the length field below counts only the element markup.
            props.setProperty(OutputKeys.OMIT_XML_DECLARATION, "yes");
            TransformerFactory tf = TransformerFactory.newInstance();
            Transformer transformer = tf.newTransformer();
            transformer.setOutputProperties(props);

            // 创建字节数组输出流对象
            ByteArrayOutputStream xmlOutStream = new ByteArrayOutputStream();
            streamResult = new StreamResult(xmlOutStream);
            transformer.transform(domSource, streamResult);

            // ByteArrayOutputStream.toString decodes the bytes with the platform default charset,
            // while the length below is measured in UTF-8 bytes.
            content = streamResult.getOutputStream().toString();
        } catch (DOMException e) {
            e.printStackTrace();
        } catch (TransformerFactoryConfigurationError e1) {
            e1.printStackTrace();
        } catch (TransformerConfigurationException e) {
            e.printStackTrace();
        } catch (TransformerException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        int contentLength = 0;
        try {
            // The length field counts UTF-8 bytes rather than Java chars, so a value holding
            // non-ASCII text yields a larger number than content.length(); a two-byte character
            // adds 2, not 1.
            contentLength = content.toString().getBytes("UTF-8").length;
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            return null;
        }
        // The pack number is read once and reused for both the prefix and the trailer, so the two
        // copies in one frame always match; %04d pads to at least four digits but does not
        // truncate a larger value.
        String strPackNum = String.format("%04d", CtrlManage.getSingleton().getPackNum());
        // Example: 120 bytes of XML with pack number 7 and the default header give "@ieM" + "0120"
        // + "0007" + "0000" + xml + "0007".
        return headStr + String.format("%04d", contentLength) + strPackNum + "0000" + content.toString() + strPackNum;
    }

    // 该方法为转换成xml
    public static String getXmlNoPrefix(DOMSource domSource) {
        // Serialises the subtree exactly like getXml but returns the bare XML text, with no
        // header, length, pack number or trailer; the NoPrefix builders and docToBytesNoPrefix use
        // it.
        StreamResult streamResult = null;
        String content = null;
        try {
            Properties props = new Properties();
            props.setProperty(OutputKeys.OMIT_XML_DECLARATION, "yes");
            TransformerFactory tf = TransformerFactory.newInstance();
            Transformer transformer = tf.newTransformer();
            transformer.setOutputProperties(props);
            // 创建字节数组输出流对象
            ByteArrayOutputStream xmlOutStream = new ByteArrayOutputStream();
            streamResult = new StreamResult(xmlOutStream);
            transformer.transform(domSource, streamResult);
            content = streamResult.getOutputStream().toString();

        } catch (DOMException e) {
            e.printStackTrace();
        } catch (TransformerFactoryConfigurationError e1) {
            e1.printStackTrace();
        } catch (TransformerConfigurationException e) {
            e.printStackTrace();
        } catch (TransformerException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return content.toString();
    }

    /**
     * Returns the value of the first child of the first node matched by path. Because "/" is
     * prepended, a caller path such as "/Root/Host/X" becomes the XPath "//Root/Host/X", a search
     * for Root elements anywhere in the document.
     */
    public static String getXmlNodeValue(Document doc, String path) {
        XPath xPath = XPathFactory.newInstance().newXPath();
        Node pathNode = null;
        String string = "/" + path;
        try {
            pathNode = (Node) xPath.evaluate(string, doc, XPathConstants.NODE);
            if (pathNode == null)
                return null;
            else {
                // For an element holding only text the first child is that text node, so the raw
                // tagged string such as "S32,0,99|5" is returned unstripped; an empty element has
                // no child and yields null.
                Node subNode = pathNode.getFirstChild();
                if (subNode == null)
                    return null;
                return subNode.getNodeValue();
            }
        } catch (XPathExpressionException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * True when the prefixed path matches at least one node; an invalid XPath expression is
     * printed and reported as false.
     */
    public static boolean isExist(Document doc, String path) {
        XPath xPath = XPathFactory.newInstance().newXPath();
        Node pathNode = null;
        String string = "/" + path;
        try {
            pathNode = (Node) xPath.evaluate(string, doc, XPathConstants.NODE);
            if (pathNode != null) {
                return true;
            }
        } catch (XPathExpressionException e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Central lookup used by nearly every parser here; returns the first node matched by "/" +
     * path, or null when nothing matches or the expression cannot be evaluated, so callers test
     * for null before reading.
     */
    public static Node getNode(Document doc, String path) {
        XPath xPath = XPathFactory.newInstance().newXPath();
        Node pathNode = null;
        String string = "/" + path;
        try {
            pathNode = (Node) xPath.evaluate(string, doc, XPathConstants.NODE);

        } catch (XPathExpressionException e) {
            e.printStackTrace();
        }
        return pathNode;
    }

    /**
     * Unlike getNode this returns the child nodes of the first matching element, not the matched
     * set itself; parsers use it to walk the fields inside an L<i> entry such as Num, Mac or Code.
     */
    public static NodeList getNodeList(Document doc, String path) {
        XPath xPath = XPathFactory.newInstance().newXPath();
        NodeList pathNodeList;
        NodeList returnNodeList = null;
        String string = "/" + path;
        try {
            pathNodeList = (NodeList) xPath.evaluate(string, doc, XPathConstants.NODESET);
            if (pathNodeList == null)
                return null;
            else {
                // An empty match gives item(0) == null, which is reported as null; callers must
                // therefore check the returned list before calling getLength.
                Node subNode = pathNodeList.item(0);
                if (subNode == null)
                    return null;
                returnNodeList = subNode.getChildNodes();
            }
        } catch (XPathExpressionException e) {
            e.printStackTrace();
        }
        return returnNodeList;
    }

    /**
     * Creates every missing element along path, then puts value in the last one; existing elements
     * are reused, so several calls with paths sharing a prefix build one tree. A null doc is
     * ignored.
     */
    public static void setXmlNodeValue(Document doc, String path, String value) {
        if (doc == null)
            return;
        // The path must start with "/": splitting "/Root/Home/CtrlDev/DevNo" gives {"", "Root",
        // "Home", "CtrlDev", "DevNo"}, which is why the loop below starts at index 1.
        String[] pathArray = path.split("/");
        Element rootElement = doc.getDocumentElement();
        XPath xPath = XPathFactory.newInstance().newXPath();
        Element curElement = rootElement;
        String temp = "/";
        Element ele = null;
        for (int i = 1; i < pathArray.length; i++) {
            // temp grows as "//Root", "//Root/Home", "//Root/Home/CtrlDev" and so on, so each step
            // checks whether the prefix up to the current segment already exists.
            temp += ("/" + pathArray[i]);
            try {// findNode
                ele = (Element) xPath.evaluate(temp, doc, XPathConstants.NODE);
                // A missing element at the first segment becomes the document element; deeper ones
                // are appended under the element found or created in the previous step.
                if (ele == null) {// createNode
                    ele = doc.createElement(pathArray[i]);
                    // Only the last segment receives the text node; intermediate elements stay
                    // pure containers.
                    if ((i + 1) == pathArray.length) {
                        ele.appendChild(doc.createTextNode(value));
                    }
                    if (i == 1)
                        doc.appendChild(ele);
                    else {
                        curElement.appendChild(ele);
                    }
                } else {
                    // When the leaf already exists its first child's value is overwritten, so a
                    // second call with the same path replaces the value instead of adding a
                    // sibling; this relies on the leaf already holding a text child.
                    if ((i + 1) == pathArray.length) {
                        ele.getFirstChild().setNodeValue(value);
                    }
                }
            } catch (XPathExpressionException e) {
                // createNode
                e.printStackTrace();
                // If the XPath cannot be evaluated the segment is appended as a new element under
                // the current one, so the walk still continues down the path.
                ele = doc.createElement(pathArray[i]);
                curElement.appendChild(ele);
            }
            // The next iteration appends beneath this element, which is how a path such as
            // /Root/Host/X nests three levels deep.
            curElement = ele;
        }
    }

    /**
     * Performs the same walk as setXmlNodeValue but never writes text, so it creates empty request
     * placeholders; an element that already exists, possibly with a value, is left untouched.
     */
    public static void setXmlNodeEmpty(Document doc, String path) {
        String[] pathArray = path.split("/");
        Element rootElement = doc.getDocumentElement();

        XPath xPath = XPathFactory.newInstance().newXPath();
        Element curElement = rootElement;
        String temp = "/";
        Element ele = null;
        for (int i = 1; i < pathArray.length; i++) {
            temp += ("/" + pathArray[i]);
            try {// findNode
                ele = (Element) xPath.evaluate(temp, doc, XPathConstants.NODE);
                if (ele == null) {// createNode
                    ele = doc.createElement(pathArray[i]);
                    if (i == 1)
                        doc.appendChild(ele);
                    else {
                        curElement.appendChild(ele);
                    }
                }
            } catch (XPathExpressionException e) {
                // createNode
                e.printStackTrace();
                ele = doc.createElement(pathArray[i]);
                curElement.appendChild(ele);
            }
            curElement = ele;
        }
    }

    /**
     * Extracts the value part of a tagged string: text "S32,0,99|5" splits on '|' into
     * {"S32,0,99", "5"} and yields "5". Text with no '|' or more than one yields null, and so does
     * "STR,0|", because String.split drops the trailing empty field and leaves only one part.
     */
    public static String getResult(Node node) {
        if (node == null)
            return null;

        Node subNode = node.getFirstChild();
        if (subNode != null) {
            String subNodeValue = subNode.getNodeValue();
            if (subNodeValue != null) {
                String[] value = subNodeValue.split("\\|");
                if (value.length == 2) {
                    subNodeValue = value[1];
                } else {
                    subNodeValue = null;
                }
            }
            return subNodeValue;
        }
        return null;
    }

    /**
     * Parses the stripped value as an int, e.g. "S32,0,99|5" gives 5; a missing node, a malformed
     * value or a non-numeric value all give 0, so 0 cannot by itself be told apart from failure.
     */
    public static int getResultValue(Node node) {
        String result = getResult(node);
        int iResult = 0;
        if (result != null) {
            try {
                iResult = Integer.parseInt(result);
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
        }
        return iResult;
    }

    /**
     * Maps an Err node to a code: -1 when the node or its value is missing, 0 for exactly "00",
     * otherwise the parsed number, so "07" gives 7; a non-numeric value falls through
     * getResultValue to 0.
     */
    public static int getErrNo(Node node) {
        if (node == null || getResult(node) == null)
            return -1;
        else if (getResult(node).equals("00"))
            return 0;

        return getResultValue(node);
    }

    /**
     * True only for a value part of exactly "T", as in "BOL|T"; "F", an empty value, a missing '|'
     * or any other text gives false.
     */
    public static boolean getResultBoolValue(Node node) {
        String result = getResult(node);
        return (!TextUtils.isEmpty(result) && result.equals("T"));
    }

    /**
     * Reads the declared length of a string field; the node must not be null. Splitting on ',' or
     * '|' turns "STR,16|abc" into {"STR", "16", "abc"} and yields 16, while "STR,0|" gives {"STR",
     * "0"} and yields 0.
     */
    public static int getResultStrLen(Node node) {
        Node subNode = node.getFirstChild();
        if (subNode != null) {
            String subNodeValue = subNode.getNodeValue();
            if (subNodeValue != null) {
                // A value that itself contains a comma or '|' produces more than three parts, and
                // the method then returns 0. The second field must parse as an int, otherwise
                // NumberFormatException reaches the caller.
                String[] value = subNodeValue.split(",|\\|");
                int minLen = 0;
                if (value.length == 3 || value.length == 2) {
                    minLen = Integer.parseInt(value[1]);
                }
                return minLen;
            }
        }
        return 0;
    }

    /**
     * Returns the leading type tag of a two- or three-part value: "STR,16|abc" gives "STR" and
     * "BOL|T" gives "BOL"; other shapes give null.
     */
    public static String getValueFormatType(Node node) {
        Node subNode = node.getFirstChild();
        if (subNode != null) {
            String subNodeValue = subNode.getNodeValue();
            if (subNodeValue != null) {
                String[] value = subNodeValue.split(",|\\|");
                if (value.length == 3 || value.length == 2) {
                    return value[0];
                }
            }
        }
        return null;
    }

    /**
     * Reads the lower bound of a numeric field: "S32,0,99|5" splits into four parts and yields 0;
     * "S32,1,1|" loses its empty tail and splits into three parts, yielding 1. Other part counts
     * give 0.
     */
    public static int getResultMinValue(Node node) {
        Node subNode = node.getFirstChild();
        if (subNode != null) {
            String subNodeValue = subNode.getNodeValue();
            if (subNodeValue != null) {
                String[] value = subNodeValue.split(",|\\|");
                int minValue = 0;
                if (value.length == 4 || value.length == 3) {
                    minValue = Integer.parseInt(value[1]);
                }
                return minValue;
            }
        }
        return 0;
    }

    /**
     * Reads the upper bound from the third part, e.g. 99 for "S32,0,99|5"; the local is named
     * minValue but holds the maximum.
     */
    public static int getResultMaxValue(Node node) {
        Node subNode = node.getFirstChild();
        if (subNode != null) {
            String subNodeValue = subNode.getNodeValue();
            if (subNodeValue != null) {
                String[] value = subNodeValue.split(",|\\|");
                int minValue = 0;
                if (value.length == 4 || value.length == 3) {
                    minValue = Integer.parseInt(value[2]);
                }
                return minValue;
            }
        }
        return 0;
    }

    /**
     * Builds a device control request; devNo is written as both bounds and the value, so 3 becomes
     * "S32,3,3|3".
     */
    public static byte[] ctrlDev(int devNo, int devType) {
        Document doc = getDocument();
        byte[] pushContent = null;
        try {
            setXmlNodeValue(doc, "/Root/Home/CtrlDev/DevNo", "S32," + devNo + "," + devNo + "|" + (devNo));
            // devType 0, 1 and 2 pick OPEN, CLOSE and STOP; any other value writes no Ctrl
            // element, and the request then carries only DevNo and Err.
            if (devType == 0) {
                setXmlNodeValue(doc, "/Root/Home/CtrlDev/Ctrl", "ENU,OPEN,CLOSE,STOP|OPEN");
            } else if (devType == 1) {
                setXmlNodeValue(doc, "/Root/Home/CtrlDev/Ctrl", "ENU,OPEN,CLOSE,STOP|CLOSE");
            } else if (devType == 2) {
                setXmlNodeValue(doc, "/Root/Home/CtrlDev/Ctrl", "ENU,OPEN,CLOSE,STOP|STOP");
            }
            // Err is created empty so the reply can fill in the result code at the same path.
            setXmlNodeEmpty(doc, "/Root/Home/CtrlDev/Err");
            // getXml frames the XML with the header, length and pack number; UTF8 is Java's alias
            // for UTF-8, matching the encoding used for the length field.
            pushContent = getXml(new DOMSource(doc.getDocumentElement())).getBytes("UTF8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            return null;
        }
        return pushContent;
    }

    /**
     * Returns the tag name of Root's first child, the command section such as Host or Plug. Null
     * means there was no Root or Root had no children.
     */
    public static String getSecondLabel(Document doc) {
        String SecondStr = null;
        XPath xPath = XPathFactory.newInstance().newXPath();
        Node pathNode = null;
        String string = "/Root";
        try {
            pathNode = (Node) xPath.evaluate(string, doc, XPathConstants.NODE);
            if (pathNode == null)
                return null;
            else {
                // In a document parsed with whitespace between tags the first child can be a text
                // node, whose name DOM reports as "#text".
                Node subNode = pathNode.getFirstChild();
                if (subNode == null)
                    return null;
                SecondStr = subNode.getNodeName();
            }
        } catch (XPathExpressionException e) {
            e.printStackTrace();
        }

        return SecondStr;
    }


    /**
     * Returns the tag name of the first child under /Root/Host, which names the command in a Host
     * reply; null only when Host is absent.
     */
    public static String getHostThirdLabel(Document doc) {
        String HostThirdStr = null;
        XPath xPath = XPathFactory.newInstance().newXPath();
        Node pathNode = null;
        String string = "/Root/Host";
        try {
            pathNode = (Node) xPath.evaluate(string, doc, XPathConstants.NODE);
            if (pathNode == null)
                return null;
            else {
                Node subNode = pathNode.getFirstChild();
                HostThirdStr = subNode.getNodeName();
            }
        } catch (XPathExpressionException e) {
            e.printStackTrace();
        }

        return HostThirdStr;
    }

    /**
     * Same lookup as getHostThirdLabel but under /Root/Plug, the section used by the smart switch
     * requests below.
     */
    public static String getSmartSwitchThirdLabel(Document doc) {
        String HostThirdStr = null;
        XPath xPath = XPathFactory.newInstance().newXPath();
        Node pathNode = null;
        String string = "/Root/Plug";
        try {
            pathNode = (Node) xPath.evaluate(string, doc, XPathConstants.NODE);
            if (pathNode == null)
                return null;
            else {
                Node subNode = pathNode.getFirstChild();
                HostThirdStr = subNode.getNodeName();
            }
        } catch (XPathExpressionException e) {
            e.printStackTrace();
        }

        return HostThirdStr;
    }

    /**
     * Requests a change at position pos under SetByWay; en is placed after "BOL|" unchanged, so
     * callers pass the literal "T" or "F".
     */
    public static byte[] setByway(int pos, String en) {
        Document doc = getDocument();
        byte[] pushContent = null;
        try {
            setXmlNodeValue(doc, "/Root/Host/SetByWay/Pos", "S32,1,1|" + pos);
            setXmlNodeValue(doc, "/Root/Host/SetByWay/En", "BOL|" + en);
            setXmlNodeEmpty(doc, "/Root/Host/SetByWay/Err");
            pushContent = getXml(new DOMSource(doc.getDocumentElement())).getBytes("UTF8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            return null;
        }
        return pushContent;
    }

    // 获取简单参数xml
    public static byte[] setSimplePara(String root, String second, HashMap<String, String> mapOfValues, int stringArrayId) {
        // Resolves the field names from an Android string-array resource through the application
        // context, then builds the request with the array overload.
        String[] stringArray = MaApplication.getContext().getResources().getStringArray(stringArrayId);
        return setSimplePara(root, second, mapOfValues, stringArray);
    }

    // 获取简单参数xml
    public static byte[] setSimplePara(String root, String second, HashMap<String, String> mapOfValues, String[] stringArray) {
        // Writes one element per name in stringArray, in array order: the mapped value when
        // present, an empty placeholder otherwise, then an empty Err. mapOfValues must be non-null
        // whenever stringArray has entries.
        Document doc = getDocument();
        byte[] pushContent = null;
        try {
            String node;
            if (stringArray != null) {
                for (int i = 0; i < stringArray.length; i++) {
                    // Values are written as given, so callers pass strings already in
                    // "TAG,params|value" form, for example built with setStrValue or setS32Value.
                    if (mapOfValues.get(stringArray[i]) != null) {
                        node = "/Root/" + root + "/" + second + "/" + stringArray[i];
                        setXmlNodeValue(doc, node, mapOfValues.get(stringArray[i]));
                    } else {
                        node = "/Root/" + root + "/" + second + "/" + stringArray[i];
                        setXmlNodeEmpty(doc, node);
                    }
                }
            }
            node = "/Root/" + root + "/" + second + "/Err";
            setXmlNodeEmpty(doc, node);
            pushContent = getXml(new DOMSource(doc.getDocumentElement())).getBytes("UTF8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            return null;
        }
        return pushContent;
    }

    // 获取简单参数xml
    public static byte[] setSimplePara(String devId, String root, String second, HashMap<String, String> mapOfValues, String[] stringArray) {
        // Like the other setSimplePara overloads, but every name from stringArray is merged into
        // mapOfValues with a null value first, so the map drives which fields are sent; an
        // optional device id is appended under /Root/DevId.
        Document doc = getDocument();
        byte[] pushContent = null;
        try {
            String node;
            if (stringArray != null) {
                // The caller's map is modified in place when it is non-null: missing names are
                // added with null values, and those keys remain after the call returns.
                if (mapOfValues == null) {
                    mapOfValues = new HashMap<String, String>();
                    for (int i = 0; i < stringArray.length; i++) {
                        mapOfValues.put(stringArray[i], null);
                    }
                } else {
                    for (int i = 0; i < stringArray.length; i++) {
                        if (!mapOfValues.containsKey(stringArray[i])) {
                            mapOfValues.put(stringArray[i], null);
                        }
                    }
                }
            }
            StringBuilder prefix = new StringBuilder();
            prefix.append("/")
                    .append("Root")
                    .append("/")
                    .append(root)
                    .append("/")
                    .append(second)
                    .append("/");
            // Fields are emitted in HashMap iteration order, not in stringArray order; the Orderly
            // variants keep array order when that matters.
            if (mapOfValues != null) {
                for (Map.Entry<String, String> entry : mapOfValues.entrySet()) {
                    String key = entry.getKey();
                    String value = entry.getValue();
                    StringBuilder append = new StringBuilder();
                    append.append(prefix.toString())
                            .append(key);
                    // Both null and "" count as empty, so such a field becomes a placeholder
                    // element with no text.
                    if (TextUtils.isEmpty(value))
                        setXmlNodeEmpty(doc, append.toString());
                    else setXmlNodeValue(doc, append.toString(), value);
                }
            }
            // The shared prefix builder is extended in place to end with Err; prefix is not used
            // again after this line.
            node = prefix.append("Err").toString();
            setXmlNodeEmpty(doc, node);
            // DevId sits directly under Root as a sibling of the command section, encoded as an
            // STR value with its byte length.
            if (!TextUtils.isEmpty(devId)) {
                setXmlNodeValue(doc, "/Root/DevId", XmlDevice.setStrValue(devId));
            }
            pushContent = getXml(new DOMSource(doc.getDocumentElement())).getBytes("UTF8");
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
        return pushContent;
    }

    // 获取简单参数xml
    public static byte[] setSimplePara(String root, String second, HashMap<String, String> mapOfValues) {
        // Passes no device id and no name array, so only the keys already present in mapOfValues
        // are written, plus Err.
        return setSimplePara(null, root, second, mapOfValues, null);
    }

    // 获取简单参数xml
    public static byte[] setSimpleParaNoPrefix(String root, String second, HashMap<String, String> mapOfValues, String[] stringArray) {
        // Same field layout as setSimplePara with a name array, but a null map is accepted and the
        // result is bare XML from getXmlNoPrefix, without the frame header or pack number.
        Document doc = getDocument();
        byte[] pushContent = null;
        try {
            String node;
            if (stringArray != null) {
                for (int i = 0; i < stringArray.length; i++) {
                    if (mapOfValues != null && mapOfValues.get(stringArray[i]) != null) {
                        node = "/Root/" + root + "/" + second + "/" + stringArray[i];
                        setXmlNodeValue(doc, node, mapOfValues.get(stringArray[i]));
                    } else {
                        node = "/Root/" + root + "/" + second + "/" + stringArray[i];
                        setXmlNodeEmpty(doc, node);
                    }
                }
            }
            node = "/Root/" + root + "/" + second + "/Err";
            setXmlNodeEmpty(doc, node);
            pushContent = getXmlNoPrefix(new DOMSource(doc.getDocumentElement())).getBytes("UTF8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            return null;
        }
        return pushContent;
    }

    // 获取简单参数xml
    public static byte[] setSimpleParaNoPrefixEx(String root, String second, HashMap<String, String> mapOfValues, String[] stringArray) {
        // Like setSimpleParaNoPrefix, but each present value is wrapped as "STR,<length>|value",
        // so callers pass plain text rather than tagged strings.
        Document doc = getDocument();
        byte[] pushContent = null;
        try {
            String node;
            if (stringArray != null) {
                for (int i = 0; i < stringArray.length; i++) {
                    if (mapOfValues != null && mapOfValues.get(stringArray[i]) != null) {
                        node = "/Root/" + root + "/" + second + "/" + stringArray[i];
                        // The length is String.length(), a char count, so "abc" is sent as
                        // "STR,3|abc".
                        String value = "" + mapOfValues.get(stringArray[i]).length();
                        setXmlNodeValue(doc, node, "STR," + value + "|" + mapOfValues.get(stringArray[i]));
                    } else {
                        node = "/Root/" + root + "/" + second + "/" + stringArray[i];
                        setXmlNodeEmpty(doc, node);
                    }
                }
            }
            node = "/Root/" + root + "/" + second + "/Err";
            setXmlNodeEmpty(doc, node);
            pushContent = getXmlNoPrefix(new DOMSource(doc.getDocumentElement())).getBytes("UTF8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            return null;
        }
        return pushContent;
    }

    // 获取简单参数xml
    public static byte[] setSimpleParaNoPrefix(String root, String second, HashMap<String, String> mapOfValues, int stringArrayId) {
        // Resource-id form: resolves the field names from a string-array resource, then delegates
        // to the array overload.
        String[] stringArray = MaApplication.getContext().getResources().getStringArray(stringArrayId);
        return setSimpleParaNoPrefix(root, second, mapOfValues, stringArray);
    }

    // 将stringTable中的数据根据元数据打包的map中
    public static StructMuxData parseMuxData(Document doc, String firRoot, String secRoot) {
        // Returns null when /Root/<firRoot>/<secRoot> is missing; otherwise fills a StructMuxData
        // with the raw third-level fields, the parsed list block and the error code.
        StructMuxData muxData = null;
        if (getNode(doc, "/Root/" + firRoot + "/" + secRoot) != null) {
            muxData = new StructMuxData();

            // parseThird reads the first command under the first section of Root, not the
            // firRoot/secRoot pair passed in, so the two agree only when the reply holds a single
            // command.
            HashMap<String, String> labelInfo = parseThird(doc);
            if (labelInfo != null) {
                muxData.setMapLabel(labelInfo);
            }
            StructMuxList mapListLabel = parseListDataThirdLabel(doc, firRoot, secRoot);
            muxData.setListData(mapListLabel);

            // getErrNo gives 0 for "00", -1 for a missing or untagged value, and the parsed number
            // otherwise.
            Node errorNode = getNode(doc, "/Root/" + firRoot + "/" + secRoot + "/Err");
            if (errorNode != null)
                muxData.setErrNo(getErrNo(errorNode));
        }
        return muxData;
    }

    /**
     * 以第二标签为名字的REside结构体中也有许多ln的结构内容，解析完Res后，调用此方法解析
     *
     * @param doc
     * @return
     */
    public static StructMuxList parseListDataThirdLabel(Document doc, String firRoot, String secRoot) {
        // Reads a paged list reply: Total and Offset as ints, then Ln entries L0..L(n-1) as
        // strings, then Err. Any null argument returns null.
        if (doc == null || firRoot == null || secRoot == null) {
            return null;
        }

        StructMuxList muxlist = new StructMuxList();
        Node subNode;

        // 获取Total
        subNode = getNode(doc, "/Root/" + firRoot + "/" + secRoot + "/" + "Total");
        if (subNode != null) {
            muxlist.setTotal(getResultValue(subNode));
        }
        // 获取Offset
        subNode = getNode(doc, "/Root/" + firRoot + "/" + secRoot + "/" + "Offset");
        if (subNode != null) {
            muxlist.setOffset(getResultValue(subNode));
        }
        // 获取Ln
        subNode = getNode(doc, "/Root/" + firRoot + "/" + secRoot + "/" + "Ln");
        if (subNode != null) {
            // Ln gives the count of entries in this reply; with Ln "S32,0,10|3" the loop reads L0,
            // L1 and L2.
            int ln = getResultValue(subNode);
            for (int i = 0; i < ln; i++) {
                // 获取L数据项第三节点标签及值
                String label = "L" + i;
                String id = "/Root/" + firRoot + "/" + secRoot + "/" + label;
                subNode = getNode(doc, id);
                if (subNode != null) {
                    String restValue = null;
                    if (subNode.getFirstChild() != null) {
                        // Entries keep their full tagged text, e.g. "STR,5|hello", not only the
                        // value part; entries missing from the document are skipped, so the list
                        // can be shorter than Ln.
                        restValue = subNode.getFirstChild().getNodeValue();
                    }
                    muxlist.getStringData().add(restValue);
                }
            }
        }
        // 获取Err
        subNode = getNode(doc, "/Root/" + firRoot + "/" + secRoot + "/" + "Err");
        if (subNode != null) {
            // Err is stored as the stripped value string, such as "00", not as a number.
            muxlist.setErrNum(getResult(subNode));
        }

        return muxlist;
    }

    /**
     * 以第二标签为名字的REside结构体中也有许多ln的结构内容，解析完Res后，调用此方法解析
     *
     * @param doc
     * @return
     */
    public static StructMuxList parseListDataThirdLabelEx(Document doc, String firRoot, String secRoot) {
        // Variant for list entries that contain sub-elements: Flag values go to stringData and
        // Name values to stringName, while other children are ignored.
        if (doc == null || firRoot == null || secRoot == null) {
            return null;
        }

        StructMuxList muxlist = new StructMuxList();
        Node subNode;

        // 获取Total
        subNode = getNode(doc, "/Root/" + firRoot + "/" + secRoot + "/" + "Total");
        if (subNode != null) {
            muxlist.setTotal(getResultValue(subNode));
        }
        // 获取Offset
        subNode = getNode(doc, "/Root/" + firRoot + "/" + secRoot + "/" + "Offset");
        if (subNode != null) {
            muxlist.setOffset(getResultValue(subNode));
        }
        // 获取Ln
        subNode = getNode(doc, "/Root/" + firRoot + "/" + secRoot + "/" + "Ln");
        if (subNode != null) {
            int ln = getResultValue(subNode);
            for (int i = 0; i < ln; i++) {
                // 获取L数据项第三节点标签及值
                String label = "L" + i;
                String id = "/Root/" + firRoot + "/" + secRoot + "/" + label;
                // getNodeList returns the children of L<i>; the loop expects every entry up to Ln
                // to exist in the reply.
                NodeList nodeList = getNodeList(doc, id);
                for (int j = 0; j < nodeList.getLength(); j++) {
                    Node node = nodeList.item(j);
                    // The raw first-child text is stored, so these values keep their type prefix,
                    // and a Flag or Name element must contain text.
                    if (node.getNodeName().equals("Flag")) {
                        String restValue = node.getFirstChild().getNodeValue();
                        muxlist.getStringData().add(restValue);
                    } else if (node.getNodeName().equals("Name")) {
                        String restValue = node.getFirstChild().getNodeValue();
                        muxlist.getStringName().add(restValue);
                    }
                }
            }
        }
        // 获取Err
        subNode = getNode(doc, "/Root/" + firRoot + "/" + secRoot + "/" + "Err");
        if (subNode != null) {
            muxlist.setErrNum(getResult(subNode));
        }

        return muxlist;
    }

    /**
     * 以第二标签为名字的REside结构体中有两层ln的结构内容，解析完Res后，调用此方法解析(看起来好像有第四个标签，实际上没有)
     *
     * @param doc
     * @return
     */
    public static StructMuxData parseMuxDataFour(Document doc, String firRoot, String secRoot) {
        // Same as parseMuxData except that the list block is parsed with parseListDataFourLabel,
        // so each L<i> entry becomes a map of its own fields.
        StructMuxData muxData = null;
        if (getNode(doc, "/Root/" + firRoot + "/" + secRoot) != null) {
            muxData = new StructMuxData();

            HashMap<String, String> labelInfo = parseThird(doc);
            if (labelInfo != null) {
                muxData.setMapLabel(labelInfo);
            }
            StructMuxList mapListLabel = parseListDataFourLabel(doc, firRoot, secRoot);
            muxData.setListData(mapListLabel);

            Node errorNode = getNode(doc, "/Root/" + firRoot + "/" + secRoot + "/Err");
            if (errorNode != null)
                muxData.setErrNo(getErrNo(errorNode));
        }
        return muxData;
    }

    /**
     * 以第二标签为名字的REside结构体中也有许多ln的结构内容，解析完Res后，调用此方法解析
     *
     * @param doc
     * @return
     */
    public static StructMuxList parseListDataFourLabel(Document doc, String firRoot, String secRoot) {
        if (doc == null || firRoot == null || secRoot == null) {
            return null;
        }

        // Holds one map per L<i> entry, in index order; it is attached to the result only when an
        // Ln element exists.
        List<HashMap<String, String>> mapStrLabel = new ArrayList<HashMap<String, String>>();
        StructMuxList muxlist = new StructMuxList();
        Node subNode;

        // 获取Total
        subNode = getNode(doc, "/Root/" + firRoot + "/" + secRoot + "/" + "Total");
        if (subNode != null) {
            muxlist.setTotal(getResultValue(subNode));
        }
        // 获取Offset
        subNode = getNode(doc, "/Root/" + firRoot + "/" + secRoot + "/" + "Offset");
        if (subNode != null) {
            muxlist.setOffset(getResultValue(subNode));
        }
        // 获取Ln
        subNode = getNode(doc, "/Root/" + firRoot + "/" + secRoot + "/" + "Ln");
        if (subNode != null) {
            // 获取Ln项第三节点标签及值
            int ln = getResultValue(subNode);//获取LN的个数

            for (int i = 0; i < ln; i++) {
                // 获取L数据项第三节点标签及值
                String id = "/Root/" + firRoot + "/" + secRoot + "/" + "L" + i;
                NodeList secLNList = getNodeList(doc, id);
                // parseNodeList maps each child's tag to its raw text; whitespace text nodes
                // appear under the key "#text" with a null value.
                HashMap<String, String> mapSecLabel = parseNodeList(secLNList);
                mapStrLabel.add(mapSecLabel);
            }

            muxlist.setLabelData(mapStrLabel);

        }
        // 获取Err
        subNode = getNode(doc, "/Root/" + firRoot + "/" + secRoot + "/" + "Err");
        if (subNode != null) {
            muxlist.setErrNum(getResult(subNode));
        }

        return muxlist;
    }

    /**
     * Parses a Host list reply for thirdLabelName and works out where the next page starts;
     * returns null when that section is absent. bMatch chooses between plain string entries and
     * entries carrying Num and Mac fields.
     */
    public static StructSettingWireless parseWireless(Document doc, String thirdLabelName, boolean bMatch) {
        if (thirdLabelName == null)
            return null;
        Node subNode;

        // 不为空，解析第三个数据
        if (getNode(doc, "/Root/Host/" + thirdLabelName) != null) {
            StructSettingWireless mxWireless = new StructSettingWireless();
            // 获取Total
            subNode = getNode(doc, "/Root/Host/" + thirdLabelName + "/" + "Total");
            if (subNode != null) {
                int ival = getResultValue(subNode);
                mxWireless.setTotal(ival);
            }
            // 获取Offset
            subNode = getNode(doc, "/Root/Host/" + thirdLabelName + "/" + "Offset");
            int iOffset = 0;
            if (subNode != null) {
                iOffset = getResultValue(subNode);
                mxWireless.setOffset(iOffset);
            }
            // 获取Ln
            subNode = getNode(doc, "/Root/Host/" + thirdLabelName + "/" + "Ln");
            if (subNode != null) {
                int ln = getResultValue(subNode);
                // Paging rule: with Offset 0, Ln 8 and Total 20, nextOffset is 8 < 20, so
                // IsReqContinue is set and the stored offset becomes 8; with Offset 16, Ln 4,
                // Total 20, nextOffset 20 is not below 20, so no further request is flagged and
                // the offset stays 16.
                int nextOffset = iOffset + ln;
                // Total must be read before this comparison; with no Total element getTotal keeps
                // its default value.
                if (nextOffset < mxWireless.getTotal()) {
                    mxWireless.setIsReqContinue(true);
                    mxWireless.setOffset(nextOffset);
                } else {
                    mxWireless.setIsReqContinue(false);
                }
                int type = 0;
                String mac = null;
                for (int i = 0; i < ln; i++) {
                    // Plain mode keeps each entry's stripped value; a value that does not split
                    // into exactly two parts at '|' is added as null.
                    if (!bMatch) {
                        // 获取L数据项第三节点标签及值
                        String label = "L" + i;

                        String id = "/Root/Host/" + thirdLabelName + "/" + label;
                        Node subSubNode = getNode(doc, id);
                        if (subSubNode != null) {
                            String restValue = XmlDevice.getResult(subSubNode);
                            mxWireless.getList().add(restValue);
                            // The bounds are overwritten for every entry, so after the loop they
                            // hold the last entry's min and max.
                            mxWireless.setNumMaxLen(getResultMaxValue(subSubNode));
                            mxWireless.setNumMinLen(getResultMinValue(subSubNode));
                        }
                    } else {// 组成结构体带mac的Res解析
                        // 获取L数据项第三节点标签及值
                        String label = "L" + i;
                        String id = "/Root/Host/" + thirdLabelName + "/"
                                + label;
                        // Match mode reads Num as a type code and Mac as a string from each
                        // entry's children and adds them as one switch record.
                        NodeList nodeList = getNodeList(doc, id);
                        if (nodeList != null) {
                            for (int j = 0; j < nodeList.getLength(); j++) {
                                if (nodeList.item(j).getNodeName().equals("Num")) {
                                    type = getResultValue(nodeList.item(j));
                                } else if (nodeList.item(j).getNodeName().equals("Mac")) {
                                    mac = getResult(nodeList.item(j));
                                }
                            }
                            // type and mac are reset after each record, so a field missing from
                            // one entry does not inherit the previous entry's value.
                            mxWireless.addWifiSwitch(mac, type);
                            mac = null;
                            type = 0;
                        }
                    }
                }
            }
            // 获取Err
            subNode = getNode(doc, "/Root/Host/" + thirdLabelName + "/" + "Err");
            if (subNode != null) {
                // getResultValue turns "00" into 0, and also gives 0 for an Err without a parsable
                // value.
                mxWireless.setErrNo(getResultValue(subNode));
            }
            return mxWireless;
        }
        return null;
    }

    /**
     * Builds a Host request that writes a position and, when ssid is non-null, a Code string with
     * its char length; returns null for a null label.
     */
    public static byte[] SetWireless(String thirdLabelName, int pos, String ssid) {
        if (thirdLabelName == null)
            return null;
        Document doc = getDocument();
        byte[] pushContent = null;
        try {// 设置第三个数据XML
            setXmlNodeValue(doc, "/Root/Host/" + thirdLabelName + "/" + "Pos",
                    "S32,1,1|" + pos);
            if (ssid != null) {
                // The length uses String.length(), so "abcd" is sent as "STR,4|abcd".
                setXmlNodeValue(doc, "/Root/Host/" + thirdLabelName + "/" + "Code",
                        "STR," + ssid.length() + "|" + ssid);
            }
            setXmlNodeEmpty(doc, "/Root/Host/" + thirdLabelName + "/" + "Err");
            pushContent = getXml(new DOMSource(doc.getDocumentElement())).getBytes("UTF8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            return null;
        }
        return pushContent;
    }

    // 解析设置是否成功
    public static boolean parseSetSuccess(Document doc, String beforeThirdLabelName) {
        // True only when /Root/Host/<label>/Err exists and its value parses to 0.
        Node subNode;
        subNode = getNode(doc, "/Root/Host/" + beforeThirdLabelName + "/Err");
        if (subNode != null) {
            // getResultValue also returns 0 when the Err text has no single '|' or is not numeric,
            // so such a reply counts as success too.
            return getResultValue(subNode) == 0;
        }
        return false;
    }

    /**
     * 获取列表数据
     *
     * @param iOffset
     * @return
     */
    public static byte[] getList(int iOffset, String thirdLabelName) {
        // Requests one page of a Host list starting at iOffset; Total, Ln and Err are sent empty
        // for the reply to fill.
        Document doc = getDocument();
        byte[] pushContent = null;
        try {// 设置第三个数据XML
            setXmlNodeEmpty(doc, "/Root/Host/" + thirdLabelName + "/" + "Total");
            // The range part is fixed at "0,0" while the value carries the offset, e.g.
            // "S32,0,0|20".
            setXmlNodeValue(doc, "/Root/Host/" + thirdLabelName + "/" + "Offset",
                    "S32,0,0|" + iOffset);
            setXmlNodeEmpty(doc, "/Root/Host/" + thirdLabelName + "/" + "Ln");
            setXmlNodeEmpty(doc, "/Root/Host/" + thirdLabelName + "/" + "Err");
            pushContent = getXml(new DOMSource(doc.getDocumentElement())).getBytes("UTF8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            return null;
        }
        return pushContent;
    }

    /**
     * General list request under /Root/<root>/<secRoot>: one empty element per name in stringNode,
     * then the paging fields Total, Offset and Ln, then Err; stringNode must not be null.
     */
    public static byte[] getList(int iOffset, String root, String secRoot, String[] stringNode) {
        Document doc = getDocument();
        byte[] pushContent = null;
        try {// 设置第三个数据XML
            // Field placeholders are created before the paging elements, so they appear first in
            // the serialised XML.
            for (int i = 0; i < stringNode.length; i++) {
                setXmlNodeEmpty(doc, "/Root/" + root + "/" + secRoot + "/" + stringNode[i]);
            }
            setXmlNodeEmpty(doc, "/Root/" + root + "/" + secRoot + "/" + "Total");
            setXmlNodeValue(doc, "/Root/" + root + "/" + secRoot + "/" + "Offset", "S32,0,0|" + iOffset);
            setXmlNodeEmpty(doc, "/Root/" + root + "/" + secRoot + "/" + "Ln");
            setXmlNodeEmpty(doc, "/Root/" + root + "/" + secRoot + "/" + "Err");
            pushContent = getXml(new DOMSource(doc.getDocumentElement())).getBytes("UTF8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            return null;
        }
        return pushContent;
    }

    /**
     * 获取列表数据解析函数
     *
     * @param doc
     * @return
     */
    public static StructMutilList parseMultilList(Document doc, String thirdLabelName) {
        // Parses a Host list reply into a list of maps, one per L<i> entry, keyed by child tag
        // with raw text values; the section is not checked first, so a missing section yields an
        // empty struct.
        Node subNode;

        StructMutilList mxList = new StructMutilList();
        List<HashMap<String, String>> list = new ArrayList<HashMap<String, String>>();

        // 获取Total
        subNode = getNode(doc, "/Root/Host/" + thirdLabelName + "/" + "Total");
        if (subNode != null) {
            int ival = getResultValue(subNode);
            mxList.setTotal(ival);
        }

        // 获取Offset
        subNode = getNode(doc, "/Root/Host/" + thirdLabelName + "/" + "Offset");
        if (subNode != null) {
            int ival = getResultValue(subNode);
            mxList.setOffset(ival);
        }
        // 获取Ln
        subNode = getNode(doc, "/Root/Host/" + thirdLabelName + "/" + "Ln");
        if (subNode != null) {
            int ln = getResultValue(subNode);
            for (int i = 0; i < ln; i++) {
                // 获取L数据项第三节点标签及值
                String label = "L" + i;
                String id = "/Root/Host/" + thirdLabelName + "/" + label;
                // Each entry's children are read through getNodeList; an entry absent from the
                // reply is skipped, so the list can hold fewer than Ln maps.
                NodeList nodeList = getNodeList(doc, id);
                // 获取L数据项内容
                if (nodeList != null) {
                    list.add(parseNodeList(nodeList));
                }
            }
            // The list is attached only when Ln exists; without Ln the struct keeps whatever list
            // it starts with.
            mxList.setList(list);
        }
        // 获取Err
        subNode = getNode(doc, "/Root/Host/" + thirdLabelName + "/" + "Err");
        if (subNode != null) {
            // Err is kept as the stripped string value, e.g. "00".
            mxList.setErrNo(getResult(subNode));
        }

        return mxList;
    }

    /**
     * 获取的XML格式大部分都是如此
     *
     * @param doc
     * @return
     */
    public static StructSettingListString parseGetListType(Document doc, String beforeThirdLabelName) {
        // Common shape for Host list replies whose L<i> entries are single tagged values; returns
        // null for a null or empty label or a missing section.
        Node subNode;

        if (beforeThirdLabelName == null || beforeThirdLabelName.length() == 0)
            return null;
        // 不为空，解析第三个数据
        if (getNode(doc, "/Root/Host/" + beforeThirdLabelName) != null) {
            StructSettingListString mxList = new StructSettingListString();
            // 获取Total
            subNode = getNode(doc, "/Root/Host/" + beforeThirdLabelName + "/" + "Total");
            if (subNode != null) {
                int ival = getResultValue(subNode);
                mxList.setTotal(ival);
            }
            // 获取Offset
            int iOffset = 0;
            subNode = getNode(doc, "/Root/Host/" + beforeThirdLabelName + "/" + "Offset");
            if (subNode != null) {
                iOffset = getResultValue(subNode);
            }
            // The offset is stored even when no Offset element exists, defaulting to 0.
            mxList.setOffset(iOffset);
            // 获取Ln
            subNode = getNode(doc, "/Root/Host/" + beforeThirdLabelName + "/" + "Ln");
            if (subNode != null) {
                int ln = getResultValue(subNode);
                int nextOffset = iOffset + ln;
                // The offset advances to iOffset + Ln only when more items remain; unlike
                // parseWireless no continue flag is set, so callers compare offset and total
                // themselves.
                if (nextOffset < mxList.getTotal()) {
                    mxList.setOffset(nextOffset);
                }
                for (int i = 0; i < ln; i++) {
                    // 获取L数据项第三节点标签及值
                    String label = "L" + i;
                    String id = "/Root/Host/" + beforeThirdLabelName + "/" + label;
                    subNode = getNode(doc, id);
                    // getResult returns null for a missing L<i> node, so absent entries still add
                    // a null placeholder and keep list positions aligned with indices.
                    String restValue = XmlDevice.getResult(subNode);
                    mxList.getList().add(restValue);
                }
            }
            // 获取Err
            subNode = getNode(doc, "/Root/Host/" + beforeThirdLabelName + "/" + "Err");
            if (subNode != null) {
                // getErrNo maps "00" to 0, a missing or untagged value to -1, and any other number
                // to itself.
                mxList.setErrNum(getErrNo(subNode));
            }
            return mxList;
        }
        return null;
    }

    /**
     * Builds a GetSendby request from a resource list of field names; when ssid is non-null the
     * field named "Cid" carries it as an STR value, and every other field, or Cid when ssid is
     * null, is an empty placeholder.
     */
    public static byte[] getSendby(String ssid) {
        Document doc = getDocument();
        byte[] pushContent = null;
        try {
            String[] stringNode = MaApplication.getContext().getResources().getStringArray(R.array.GetSendbyLabel);
            for (int i = 0; i < stringNode.length; i++) {
                // continue skips the empty placeholder, so Cid is written once with its value.
                if (stringNode[i].equals("Cid") &&
                        ssid != null) {
                    setXmlNodeValue(doc, "/Root/Host/GetSendby/Cid", "STR," + ssid.length() + "|" + ssid);
                    continue;
                }
                setXmlNodeEmpty(doc, "/Root/Host/GetSendby/" + stringNode[i]);
            }
            setXmlNodeEmpty(doc, "/Root/Host/GetSendby/Err");
            pushContent = getXml(new DOMSource(doc.getDocumentElement())).getBytes("UTF8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            return null;
        }
        return pushContent;
    }

    // 获取无线数据
    public static byte[] getWirelessStudy() {
        // Request consisting of nothing but an empty Err under WlsStudy; parseWlsStudy reads the
        // matching reply.
        Document doc = getDocument();
        byte[] pushContent = null;
        try {// 设置第三个数据XML
            setXmlNodeEmpty(doc, "/Root/Host/WlsStudy/Err");
            pushContent = getXml(new DOMSource(doc.getDocumentElement())).getBytes("UTF8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            return null;
        }
        return pushContent;
    }

    // 获取无线数据
    public static byte[] getWirelessAlarmStudy() {
        // Request with only an empty Err under ConfigWlWaring, following the same pattern as
        // getWirelessStudy.
        Document doc = getDocument();
        byte[] pushContent = null;
        try {// 设置第三个数据XML
            setXmlNodeEmpty(doc, "/Root/Host/ConfigWlWaring/Err");
            pushContent = getXml(new DOMSource(doc.getDocumentElement())).getBytes("UTF8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            return null;
        }
        return pushContent;
    }

    // 启动或停止FSK无线学习
    public static byte[] startFskWirelessStudy(boolean bStart) {
        // Starts or stops the FSK study by sending "BOL|T" or "BOL|F"; the reply is read by
        // parseFskWlsStudy.
        Document doc = getDocument();
        byte[] pushContent = null;
        try {// 设置第三个数据XML
            setXmlNodeValue(doc, "/Root/Host/FskStudy/Study", "BOL|" + (bStart ? "T" : "F"));
            setXmlNodeEmpty(doc, "/Root/Host/FskStudy/Err");
            pushContent = getXml(new DOMSource(doc.getDocumentElement())).getBytes("UTF8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            return null;
        }
        return pushContent;
    }

    public static byte[] deleteFskWirelessDev(int iDevNum) {
        Document doc = getDocument();
        byte[] pushContent = null;
        try {// 设置第三个数据XML
            // Device numbers are declared with range 0 to 99, e.g. device 12 is sent as
            // "S32,0,99|12".
            String devNumStr = "S32,0,99|" + iDevNum;
            setXmlNodeValue(doc, "/Root/Host/DelWlsDev/Num", devNumStr);
            setXmlNodeEmpty(doc, "/Root/Host/DelWlsDev/Err");
            pushContent = getXml(new DOMSource(doc.getDocumentElement())).getBytes("UTF8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            return null;
        }
        return pushContent;
    }

    /**
     * Asks for the state of one device: Num carries the device number and Bat, Tamp, Status and
     * Err are empty for the reply to fill.
     */
    public static byte[] getFskSingleDevStatus(int iDevNum) {
        Document doc = getDocument();
        byte[] pushContent = null;
        try {// 设置第三个数据XML
            String devNumStr = "S32,0,99|" + iDevNum;
            setXmlNodeValue(doc, "/Root/Host/GetWlsStatus/Num", devNumStr);
            setXmlNodeEmpty(doc, "/Root/Host/GetWlsStatus/Bat");
            setXmlNodeEmpty(doc, "/Root/Host/GetWlsStatus/Tamp");
            setXmlNodeEmpty(doc, "/Root/Host/GetWlsStatus/Status");
            setXmlNodeEmpty(doc, "/Root/Host/GetWlsStatus/Err");
            pushContent = getXml(new DOMSource(doc.getDocumentElement())).getBytes("UTF8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            return null;
        }
        return pushContent;
    }

    /**
     * Reads a WlsStudy reply into a StructSettingWirelessAutoCode, with Num stored as the
     * position; returns null when the section is missing, and absent fields keep their defaults.
     */
    public static StructSettingWirelessAutoCode parseWlsStudy(Document doc) {
        if (getNode(doc, "/Root/Host/WlsStudy") != null) {
            StructSettingWirelessAutoCode wifiStudyCode = new StructSettingWirelessAutoCode();
            Node subNode = getNode(doc, "/Root/Host/WlsStudy/Type");
            if (subNode != null) {
                wifiStudyCode.setType(getResultValue(subNode));
            }

            // 获取num
            subNode = getNode(doc, "/Root/Host/WlsStudy/Num");
            if (subNode != null) {
                wifiStudyCode.setPosition(getResultValue(subNode));
            }

            // 获取Code的长度及值
            subNode = getNode(doc, "/Root/Host/WlsStudy/Code");
            if (subNode != null) {
                String str = getResult(subNode);
                wifiStudyCode.setCode(str);
                // Code provides both the value, via getResult, and the declared length, via
                // getResultStrLen; "STR,16|abc" gives code "abc" and max length 16.
                wifiStudyCode.setCodeMaxLen(getResultStrLen(subNode));
            }

            // 获取Err
            subNode = getNode(doc, "/Root/Host/WlsStudy/Err");
            if (subNode != null) {
                wifiStudyCode.setErrNo(getResultValue(subNode));
            }
            return wifiStudyCode;
        }
        return null;
    }

    /**
     * Reads an FskStudy reply; besides the fields read by parseWlsStudy it takes a Status value
     * and uses a strict error mapping.
     */
    public static StructSettingWirelessAutoCode parseFskWlsStudy(Document doc) {
        if (getNode(doc, "/Root/Host/FskStudy") != null) {
            StructSettingWirelessAutoCode wifiStudyCode = new StructSettingWirelessAutoCode();
            Node subNode = getNode(doc, "/Root/Host/FskStudy/Status");
            if (subNode != null) {
                wifiStudyCode.setStatus(getResultValue(subNode));
            }
            // 获取Type
            subNode = getNode(doc, "/Root/Host/FskStudy/Type");
            if (subNode != null) {
                wifiStudyCode.setType(getResultValue(subNode));
            }

            // 获取num
            subNode = getNode(doc, "/Root/Host/FskStudy/Num");
            if (subNode != null) {
                wifiStudyCode.setPosition(getResultValue(subNode));
            }

            // 获取Code的长度及值
            subNode = getNode(doc, "/Root/Host/FskStudy/Code");
            if (subNode != null) {
                String str = getResult(subNode);
                wifiStudyCode.setCode(str);
                wifiStudyCode.setCodeMaxLen(getResultStrLen(subNode));
            }

            // 获取Err
            subNode = getNode(doc, "/Root/Host/FskStudy/Err");
            if (subNode != null) {
                // Only an Err value of exactly "00" counts as success (0); any other value and a
                // missing Err both give -1, unlike getErrNo, which would return the parsed number.
                if (getResult(subNode) != null && getResult(subNode).equals("00")) {
                    wifiStudyCode.setErrNo(0);
                } else {
                    wifiStudyCode.setErrNo(-1);
                }
            } else {
                wifiStudyCode.setErrNo(-1);
            }
            return wifiStudyCode;
        }
        return null;
    }

    /**
     * Saves a learned wireless code: Type is wrapped as "TYP,NO|<type>", the position as
     * "S32,1,1|<pos>", and Code is sent only when non-null, with its char length.
     */
    public static byte[] setWirelessSave(StructSettingWirelessAutoCode wifiStudyCode) {
        Document doc = getDocument();
        byte[] pushContent = null;

        try {// 设置第三个数据XML
            setXmlNodeValue(doc, "/Root/Host/WlsSave/Type",
                    "TYP,NO|" + wifiStudyCode.getType());
            setXmlNodeValue(doc, "/Root/Host/WlsSave/Num",
                    "S32,1,1|" + wifiStudyCode.getPosition());
            if (wifiStudyCode.getCode() != null) {
                setXmlNodeValue(doc, "/Root/Host/WlsSave/Code",
                        "STR," + wifiStudyCode.getCode().length() + "|" + wifiStudyCode.getCode());
            }

            setXmlNodeEmpty(doc, "/Root/Host/WlsSave/Err");
            pushContent = getXml(new DOMSource(doc.getDocumentElement())).getBytes("UTF8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            return null;
        }
        return pushContent;
    }

    /**
     * Parses a GetWlsList reply into a StructFskWirelessDev with the same paging rule as
     * parseWireless; returns null when the section is absent.
     */
    public static StructFskWirelessDev parseFskWirelessDevList(Document doc) {
        if (getNode(doc, "/Root/Host/GetWlsList") != null) {
            StructFskWirelessDev fskWirelessDevList = new StructFskWirelessDev();
            Node subNode;

            subNode = getNode(doc, "/Root/Host/GetWlsList/Total");
            if (subNode != null) {
                fskWirelessDevList.setS32total(getResultValue(subNode));
            }

            int iOffset = 0;
            subNode = getNode(doc, "/Root/Host/GetWlsList/Offset");
            if (subNode != null) {
                iOffset = getResultValue(subNode);
                fskWirelessDevList.setS32ReqOffset(iOffset);
            }
            subNode = getNode(doc, "/Root/Host/GetWlsList/Ln");
            if (subNode != null) {
                int ln = getResultValue(subNode);
                int nextOffset = iOffset + ln;
                if (nextOffset < fskWirelessDevList.getS32total()) {
                    fskWirelessDevList.setbReqContinue(true);
                    fskWirelessDevList.setS32ReqOffset(nextOffset);
                } else {
                    fskWirelessDevList.setbReqContinue(false);
                }
                for (int i = 0; i < ln; i++) {
                    // 获取L数据项第三节点标签及值
                    String label = "/Root/Host/GetWlsList/L" + i;
                    NodeList nodeList = getNodeList(doc, label);
                    String restValue = null;
                    int type = 0;
                    // num starts at -1 so an entry without a Num child is recorded as -1 rather
                    // than as device 0; type defaults to 0 and the code to null.
                    int num = -1;
                    for (int j = 0; j < nodeList.getLength(); j++) {
                        if (nodeList.item(j).getNodeName().equals("Num")) {
                            num = getResultValue(nodeList.item(j));
                        } else if (nodeList.item(j).getNodeName().equals("Code")) {
                            restValue = getResult(nodeList.item(j));
                        } else if (nodeList.item(j).getNodeName().equals("Type")) {
                            type = getResultValue(nodeList.item(j));
                        }

                    }
                    // One device is added per L<i> index; each entry is expected to exist, because
                    // getLength is called on the returned list.
                    fskWirelessDevList.addFskWirelessDev(type, restValue, num);
                }
            }
            // 获取Err
            subNode = getNode(doc, "/Root/Host/GetWlsList/Err");
            if (subNode != null) {
                fskWirelessDevList.setStrErrNo(getResult(subNode));
            }
            return fskWirelessDevList;
        }
        return null;
    }

    /**
     * Returns the numeric Err of /Root/<root>/<config>; a missing section or missing Err also
     * returns 0, the same value as success.
     */
    public static int parseErrNo(Document doc, String root, String config) {
        Node subNode = null;
        if (getNode(doc, "/Root/" + root
                + "/" + config) != null) {
            // 获取Err
            subNode = getNode(doc, "/Root/" + root
                    + "/" + config
                    + "/Err");
            if (subNode != null) {
                return getResultValue(subNode);
            }
        }
        return 0;
    }

    /**
     * Sends the switch state as "BOL|" plus the given text; this request carries no Err element.
     */
    public static byte[] setSmartSwitchStatus(String strSmartSwitchStatus) {
        Document doc = getDocument();
        byte[] pushContent = null;
        try {// 设置第三个数据XML
            setXmlNodeValue(doc, "/Root/Plug/SetSta", "BOL|" + strSmartSwitchStatus);
            pushContent = getXml(new DOMSource(doc.getDocumentElement())).getBytes("UTF8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            return null;
        }
        return pushContent;
    }

    /**
     * Requests the switch state with a single empty GetSta element under Plug, with no Err.
     */
    public static byte[] getSmartSwitchStatus() {
        Document doc = getDocument();
        byte[] pushContent = null;
        try {// 设置第三个数据XML
            setXmlNodeEmpty(doc, "/Root/Plug/GetSta");
            pushContent = getXml(new DOMSource(doc.getDocumentElement())).getBytes("UTF8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            return null;
        }
        return pushContent;
    }

    // 发送主机重启请求
    public static byte[] reqRebootHost() {
        // Reboot request: Ret carries "BOL|T" and Err is left empty for the reply.
        Document doc = getDocument();
        byte[] pushContent = null;
        try {// 设置第三个数据XML
            setXmlNodeValue(doc, "/Root/Host/Reset/Ret", "BOL|T");
            setXmlNodeEmpty(doc, "/Root/Host/Reset/Err");
            pushContent = getXml(new DOMSource(doc.getDocumentElement())).getBytes("UTF8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            return null;
        }
        return pushContent;
    }

    // 发送恢复出厂设置请求
    public static byte[] reqFactoryReset() {
        // Factory reset request: both the FactoryReset field and Err are sent empty.
        Document doc = getDocument();
        byte[] pushContent = null;
        try {// 设置第三个数据XML
            setXmlNodeEmpty(doc, "/Root/Host/FactoryReset/FactoryReset");
            setXmlNodeEmpty(doc, "/Root/Host/FactoryReset/Err");
            pushContent = getXml(new DOMSource(doc.getDocumentElement())).getBytes("UTF8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            return null;
        }
        return pushContent;
    }

    /**
     * Request with only an empty Err under SwScan.
     */
    public static byte[] scanWirelessSwitch() {
        Document doc = getDocument();
        byte[] pushContent = null;
        try {// 设置第三个数据XML
            setXmlNodeEmpty(doc, "/Root/Host/SwScan/Err");
            pushContent = getXml(new DOMSource(doc.getDocumentElement())).getBytes("UTF8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            return null;
        }
        return pushContent;
    }

    /**
     * Reads a boolean at /Root/<pram>; a missing node or any value other than "T" gives false.
     */
    public static boolean parseBoolVal(Document doc, String pram) {
        boolean result = false;
        Node subNode;
        subNode = getNode(doc, "/Root/" + pram);
        if (subNode != null) {
            result = getResultBoolValue(subNode);
        }
        return result;
    }

    /**
     * Maps each field of the first command in the reply, Root -> first section -> first command ->
     * children, from tag name to raw text; parseReqIsSuccess and showXmlResultToastTips read Err
     * from it.
     */
    public static HashMap<String, String> parseThird(Document doc) {
        HashMap<String, String> returnDate = new HashMap<String, String>();
        NodeList rootNode = doc.getDocumentElement().getChildNodes();
        // Uses item(0) and getFirstChild at two levels, so it expects Root's first child and that
        // child's first child to be elements with no whitespace between tags.
        NodeList nodeList = rootNode.item(0).getFirstChild().getChildNodes();
        for (int i = 0; i < nodeList.getLength(); i++) {
            String tagName = null;
            String tagValue = null;
            tagName = nodeList.item(i).getNodeName();
            if (nodeList.item(i).getFirstChild() != null) {
                tagValue = nodeList.item(i).getFirstChild().getNodeValue();
            }
            // A field without text maps to null, and a repeated tag name keeps only the last
            // value.
            returnDate.put(tagName, tagValue);
        }
        return returnDate;
    }

    /**
     * Same tag-to-raw-text mapping as parseThird, for any given list of nodes; a text node maps
     * "#text" to null because a text node has no child.
     */
    public static HashMap<String, String> parseNodeList(NodeList nodeList) {
        HashMap<String, String> returnDate = new HashMap<String, String>();
        for (int i = 0; i < nodeList.getLength(); i++) {
            String tagName = null;
            String tagValue = null;
            tagName = nodeList.item(i).getNodeName();
            if (nodeList.item(i).getFirstChild() != null) {
                tagValue = nodeList.item(i).getFirstChild().getNodeValue();
            }
            returnDate.put(tagName, tagValue);
        }
        return returnDate;
    }

    // 获取标签返回结果
    public static String getLabelResult(Object nodeo) {
        // Returns the value part of a tag, accepting either a DOM element or the raw tagged
        // string; any other type and null both give "".
        String result = "";
        if (nodeo != null) {
            // The check relies on the runtime simple class name, so an element from a DOM
            // implementation whose class is not named ElementImpl falls through and gives "".
            if (nodeo.getClass().getSimpleName().equals("ElementImpl")) {

                String tagValue = ((Node) nodeo).getFirstChild().getNodeValue();
                result = getStrResult(tagValue);

            } else if (nodeo.getClass().getSimpleName().equals("String")) {

                result = getStrResult((String) nodeo);
            }

        }
        return result;

    }

    // 获取标签返回结果
    public static String getStrResult(String node) {
        // Returns the part after '|' only when the text splits into exactly two parts, e.g.
        // "BOL|T" gives "T"; otherwise "" rather than null.
        String result = "";
        if (!TextUtils.isEmpty(node)) {
            String[] subNodeValue = node.split("\\|");
            if (subNodeValue.length == 2) {
                result = subNodeValue[1];
            }
        }
        return result;
    }

    // 获取标签返回结果
    public static int getS32Value(String strVal) {
        // Parses the value part as an int, e.g. "S32,0,99|42" gives 42; an empty or non-numeric
        // value is caught and yields 0.
        String result = getStrResult(strVal);
        int iResult = 0;
        if (result != null) {
            try {
                iResult = Integer.parseInt(result);
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
        }
        return iResult;
    }

    /**
     * True only when /Root/<root>/<config>/Err exists and its value part is exactly "00".
     */
    public static boolean parseSetIsSuccess(Document doc, String root, String config) {
        Node subNode;
        if (getNode(doc, "/Root/" + root
                + "/" + config + "/Err") != null) {
            subNode = getNode(doc, "/Root/" + root
                    + "/" + config + "/Err");
            if (subNode != null) {
                if (subNode != null && getResult(subNode) != null && getResult(subNode).equals("00")) {
                    return true;
                } else {
                    return false;
                }
            }
        }
        return false;
    }

    /**
     * 获取字符串类型结果中的值
     */
    public static String getStringTypeValue(String strVal) {
        // Returns the parameter after the type tag, e.g. "STR,16|abc" gives "16"; a type with no
        // parameter such as "BOL|T" gives null, and so does a tag with more than one parameter.
        if (strVal != null) {
            String[] array = strVal.split("\\|");
            if (array .length == 2 || array .length == 1) {
                array = array[0].split(",");
                if (array.length == 2) {
                    return array[1];
                }
            }
        }
        return null;
    }

    /**
     * Lists the choices of an enum field: "ENU,OPEN,CLOSE,STOP|OPEN" gives {"OPEN", "CLOSE",
     * "STOP"}. A value not tagged ENU, without choices or without exactly one '|' gives null.
     */
    public static String[] getEnumResultArray(String strVal) {
        String[] strArr = null;
        if (strVal != null && !strVal.equals("")) {
            String[] valSplit = strVal.split("\\|");
            //如果不为空，切割出符号位
            if (valSplit.length == 2) {
                // valSplit[0] holds the tag and the choices; the selected value after '|' is
                // ignored here and read by getEnumSelectPos.
                strArr = valSplit[0].split(",");
                //返回字符串
                if (strArr != null && strArr.length > 1 && strArr[0] != null && strArr[0].equals("ENU")) {
                    //利用截取的符号位重新得到字符串信息
                    String[] dstArr = new String[strArr.length - 1];
                    //为新数组赋值
                    for (int i = 0; i < dstArr.length; i++) {
                        dstArr[i] = strArr[i + 1];
                    }
                    return dstArr;
                }
            }
        }
        return null;
    }

    /**
     * Returns the zero-based index of the selected choice: "ENU,OPEN,CLOSE,STOP|STOP" gives 2; an
     * unknown selection or a value that is not a well-formed ENU string gives -1.
     */
    public static int getEnumSelectPos(String strVal) {
        if (strVal != null && !strVal.equals("")) {
            String[] valSplit = strVal.split("\\|");
            //如果不为空，切割出符号位
            if (valSplit.length == 2) {
                String selectItem = valSplit[1];
                String[] strArr = valSplit[0].split(",");
                if (selectItem != null && strArr != null && strArr.length > 1 && strArr[0] != null && strArr[0].equals("ENU")) {
                    for (int i = 1; i < strArr.length; i++) {
                        if (strArr[i] != null && strArr[i].equals(selectItem)) {
                            // The loop starts at 1 to skip the ENU tag, so subtracting 1 aligns
                            // the result with the array from getEnumResultArray.
                            return i - 1;
                        }
                    }
                }
            }
        }
        return -1;
    }

    /**
     * Serialises a whole document into a framed UTF-8 message through getXml; a null document
     * gives null.
     */
    public static byte[] docToBytes(Document doc) {
        if (doc != null) {
            try {
                return getXml(new DOMSource(doc.getDocumentElement())).getBytes("UTF8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
                return null;
            }
        }
        return null;
    }

    /**
     * Serialises a whole document as bare UTF-8 XML without the frame; a null document gives null.
     */
    public static byte[] docToBytesNoPrefix(Document doc) {
        if (doc != null) {
            try {
                return getXmlNoPrefix(new DOMSource(doc.getDocumentElement())).getBytes("UTF8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
                return null;
            }
        }
        return null;
    }

    /**
     * Appends one device entry to a GetDevList document in place and returns the same object. The
     * method is static synchronized, so concurrent additions are serialised on the class lock and
     * two callers cannot read the same ListN.
     */
    public static synchronized Document addIpcToDoc(Document getDevListDoc, StructP2pDevInfo info) {
        if (getDevListDoc == null) return getDevListDoc;
        // A missing ListN counts as 0 entries, so the first device added goes into List0.
        int devCount = 0;
        //先解析原来Node中的DevCount
        Node pathNode = getNode(getDevListDoc, "/Root/Push/GetDevList/ListN");
        if (pathNode != null) {
            devCount = getResultValue(pathNode);
        }
        // Both TotalN and ListN are set to the new count; with ListN "S32,0,65535|2" the count
        // becomes 3 and the new entry is written under List2.
        devCount++;
        //刷新 设备总数参数
        setXmlNodeValue(getDevListDoc, "/Root/Push/GetDevList/TotalN", "S32,0,65535|" + devCount);
        //刷新 设备数量参数
        setXmlNodeValue(getDevListDoc, "/Root/Push/GetDevList/ListN", "S32,0,65535|" + devCount);
        //添加新的节点信息
        if (info.getDid() != null)
            setXmlNodeValue(getDevListDoc, "/Root/Push/GetDevList/List" + (devCount - 1) + "/Did",
                    XmlDevice.setStrValue(info.getDid()));
        else
            setXmlNodeValue(getDevListDoc, "/Root/Push/GetDevList/List" + (devCount - 1) + "/Did",
                    XmlDevice.setStrValue(null));
        // A null password is still written, as the empty string value "STR,0|", so every entry has
        // the same fields.
        if (info.getPsw() != null)
            setXmlNodeValue(getDevListDoc, "/Root/Push/GetDevList/List" + (devCount - 1) + "/Psw",
                    XmlDevice.setStrValue(info.getPsw()));
        else
            setXmlNodeValue(getDevListDoc, "/Root/Push/GetDevList/List" + (devCount - 1) + "/Psw",
                    XmlDevice.setStrValue(null));
        // New entries start with an event count of 0 within a declared range of 0 to 1000.
        setXmlNodeValue(getDevListDoc, "/Root/Push/GetDevList/List" + (devCount - 1) + "/EventNum",
                "S32,0,1000|0");
        // Owner and Name declare a fixed length of 16 whatever the actual text length, and a null
        // field is sent as an empty value.
        setXmlNodeValue(getDevListDoc, "/Root/Push/GetDevList/List" + (devCount - 1) + "/Owner",
                "STR,16|" + (info.getTel() == null ? "" : info.getTel()));
        setXmlNodeValue(getDevListDoc, "/Root/Push/GetDevList/List" + (devCount - 1) + "/Name",
                "STR,16|" + (info.getName() == null ? "" : info.getName()));

        return getDevListDoc;
    }

    /**
     * Parses a stream into a DOM Document; a parse or IO error is printed and null is returned, so
     * callers must check the result.
     */
    public static Document parseInStreamToDoc(InputStream strDoc) {
        DocumentBuilderFactory documentBuilderFactory = DocumentBuilderFactory.newInstance();
        // 禁止DOCTYPE，防止外部实体注入；解析器不支持时忽略
        try {
            documentBuilderFactory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
        } catch (ParserConfigurationException e) {
            e.printStackTrace();
        }
        DocumentBuilder documentBuilder = null;
        Document document = null;
        try {
            documentBuilder = documentBuilderFactory.newDocumentBuilder();
            document = documentBuilder.parse(strDoc);
        } catch (ParserConfigurationException e1) {
            e1.printStackTrace();
        } catch (SAXException e1) {
            e1.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return document;
    }


    // 返回xml三个标签
    public static String[] getXmlLabel(Document doc) {
        // Returns the names of the root element, its first child and that child's first child; a
        // slot stays null when the node at that level is missing or is not an element.
        String[] temp = new String[3];

        Element ele = doc.getDocumentElement();
        if (ele != null) {
            temp[0] = ele.getNodeName();
            if (ele.getChildNodes() != null && ele.getChildNodes().getLength() > 0) {
                Node subNode = ele.getChildNodes().item(0);
                // Node type 1 is Node.ELEMENT_NODE, so a leading whitespace or text node stops the
                // descent at that level.
                if (subNode.getNodeType() == 1) {
                    if ((ele = (Element) subNode) != null) {
                        temp[1] = ele.getNodeName();
                        if (ele.getChildNodes() != null && ele.getChildNodes().getLength() > 0) {
                            subNode = ele.getChildNodes().item(0);
                            if (subNode.getNodeType() == 1) {
                                if ((ele = (Element) subNode) != null) {
                                    temp[2] = ele.getNodeName();
                                }
                            }
                        }
                    }
                }
            }
        }
        return temp;
    }

    /**
     * Builds a framed message holding only an empty Root element.
     */
    public static byte[] root() {
        Document doc = getDocument();
        byte[] pushContent = null;
        try {
            // Splitting "/Root" gives {"", "Root"}, so the single loop pass finds no Root and
            // appends a new one as the document element.
            setXmlNodeEmpty(doc, "/Root");
            pushContent = getXml(new DOMSource(doc.getDocumentElement())).getBytes("UTF8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            return null;
        }
        return pushContent;
    }

    /**
     * Opens playback of fileName from offset; the FileName length is the byte count in the
     * platform default charset, and Ctrl is sent as "TYP,OpenV|0". fileName must not be null.
     */
    public static byte[] playbackOpen(String fileName, int offset) {
        Document doc = getDocument();
        byte[] pushContent = null;
        try {
            setXmlNodeValue(doc, "/Root/Client/Playback/FileName", "STR," + fileName.getBytes().length + "|" + fileName);
            setXmlNodeValue(doc, "/Root/Client/Playback/Offset", "S32,0,0|" + offset);
            setXmlNodeValue(doc, "/Root/Client/Playback/Ctrl", "TYP,OpenV|0");
            setXmlNodeEmpty(doc, "/Root/Client/Playback/Err");
            pushContent = getXml(new DOMSource(doc.getDocumentElement())).getBytes("UTF8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            return null;
        }
        return pushContent;
    }

    /**
     * Closes playback with an empty FileName ("STR,0|"), offset 0 and Ctrl "TYP,CloseV|1".
     */
    public static byte[] playbackClose() {
        Document doc = getDocument();
        byte[] pushContent = null;
        try {
            setXmlNodeValue(doc, "/Root/Client/Playback/FileName", setStrValue(null));
            setXmlNodeValue(doc, "/Root/Client/Playback/Offset", "S32,0,0|0");
            setXmlNodeValue(doc, "/Root/Client/Playback/Ctrl", "TYP,CloseV|1");
            setXmlNodeEmpty(doc, "/Root/Client/Playback/Err");
            pushContent = getXml(new DOMSource(doc.getDocumentElement())).getBytes("UTF8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            return null;
        }
        return pushContent;
    }

    public static byte[] getP2PServer() {
        Document doc = getDocument();
        byte[] pushContent = null;
        try {
            setXmlNodeEmpty(doc, "/Root/Pair/P2p/Addr");
            setXmlNodeEmpty(doc, "/Root/Pair/P2p/Flag");
            setXmlNodeEmpty(doc, "/Root/Pair/P2p/Err");
            pushContent = getXml(new DOMSource(doc.getDocumentElement()), "@naP").getBytes("UTF8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            return null;
        }
        return pushContent;
    }

    public static byte[] getTokenServer() {
        Document doc = getDocument();
        byte[] pushContent = null;
        try {
            String id = SharedPreferencesUtil.getLoginUserId();
            String pwd = SharedPreferencesUtil.getLoginUserPwd();
            String token = SharedPreferencesUtil.getPushToken();
            // These lengths come from String.length(), a char count, unlike setStrValue and
            // setPwdValue, which count bytes.
            setXmlNodeValue(doc, "/Root/Pair/Sync/Id", "STR," + id.length() + "|" + id);
            setXmlNodeValue(doc, "/Root/Pair/Sync/Pwd", "PWD," + pwd.length() + "|" + pwd);
            setXmlNodeValue(doc, "/Root/Pair/Sync/Type", "TYP,ANDROID|0");
            setXmlNodeValue(doc, "/Root/Pair/Sync/Token", "STR," + token.length() + "|" + token);
            setXmlNodeValue(doc, "/Root/Pair/Sync/PemNum", "STR,5|26");
            setXmlNodeEmpty(doc, "/Root/Pair/Sync/Err");

            pushContent = getXml(new DOMSource(doc.getDocumentElement()), "@naP").getBytes("UTF8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            return null;
        }
        return pushContent;
    }

    // 获取字符串类型结果中的日期值
    public static int[] getStrXmlDate(String strVal) {
        // Reads three dot-separated integers from the value part, e.g. "X|12.34.56" gives {12, 34,
        // 56}; strVal must be non-null, and any other shape or a non-numeric part gives null.
        String[] array = strVal.split("\\|");
        if (array.length == 2) {
            array = array[1].split("\\.");
            if (array.length == 3) {
                int[] intarray = new int[3];
                try {
                    for (int i = 0; i < array.length; i++) {
                        intarray[i] = Integer.parseInt(array[i]);
                    }
                    return intarray;
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        return null;
    }

    // 设置字符串类型的值用作结构体
    public static String setS32Value(int iVal) {
        // Encodes an int with range 0 to the value itself, e.g. 5 becomes "S32,0,5|5".
        return "S32,0," + iVal + "|" + iVal;
    }

    // 设置字符串类型的值用作结构体
    public static String setStrValue(String strVal) {
        // The length is counted in bytes of the platform default charset, so "abc" becomes
        // "STR,3|abc"; null becomes "STR,0|", which getResult later reads back as null.
        if (strVal != null)
            return "STR," + strVal.getBytes().length + "|" + strVal;
        else
            return "STR,0|";

    }

    // 设置字符串类型的值用作结构体
    public static String setPwdValue(String strVal) {
        // Same encoding as setStrValue with the PWD tag: "abc" becomes "PWD,3|abc" and null
        // becomes "PWD,0|".
        if (strVal != null)
            return "PWD," + strVal.getBytes().length + "|" + strVal;
        else
            return "PWD,0|";
    }

    // 获取简单参数xml
    public static byte[] reqSimpleGet(String firRoot, String secRoot, int stringArrayId) {
        // Resource-id form: resolves the field names from a string-array resource and delegates to
        // the array overload.
        String[] stringArray = MaApplication.getContext().getResources().getStringArray(stringArrayId);
        return reqSimpleGet(firRoot, secRoot, stringArray);
    }

    // 获取简单参数xml
    public static byte[] reqSimpleGet(String firRoot, String secRoot, String[] stringArray) {
        // Builds a read request: every named field is an empty placeholder under
        // /Root/<firRoot>/<secRoot>, followed by Err; stringArray must not be null.
        Document doc = getDocument();
        byte[] pushContent = null;
        try {
            String node;
            for (int i = 0; i < stringArray.length; i++) {
                node = "/Root/" + firRoot + "/" + secRoot + "/" + stringArray[i];
                setXmlNodeEmpty(doc, node);
            }

            node = "/Root/" + firRoot + "/" + secRoot + "/Err";
            setXmlNodeEmpty(doc, node);
            pushContent = getXml(new DOMSource(doc.getDocumentElement())).getBytes("UTF8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            return null;
        }
        return pushContent;
    }

    // 获取简单参数xml
    public static byte[] setSimpleParaOrderly(String root, String second, HashMap<String, String> mapOfValues, String[] stringArray) {
        // Writes the named fields in stringArray order, filling values from mapOfValues when
        // present and empty placeholders otherwise; a null map sends every field empty.
        Document doc = getDocument();
        byte[] pushContent = null;
        try {
            String node;
            if (stringArray != null) {
                for (int i = 0; i < stringArray.length; i++) {
                    if (mapOfValues != null && mapOfValues.get(stringArray[i]) != null) {
                        node = "/Root/" + root + "/" + second + "/" + stringArray[i];
                        setXmlNodeValue(doc, node, mapOfValues.get(stringArray[i]));
                    } else {
                        node = "/Root/" + root + "/" + second + "/" + stringArray[i];
                        setXmlNodeEmpty(doc, node);
                    }
                }
            }
            node = "/Root/" + root + "/" + second + "/Err";
            setXmlNodeEmpty(doc, node);
            pushContent = getXml(new DOMSource(doc.getDocumentElement())).getBytes("UTF8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            return null;
        }
        return pushContent;
    }

    // 获取简单参数xml
    public static byte[] setSimpleParaOrderly(String root, String second, HashMap<String, String> mapOfValues, int stringArrayId) {
        // Same as the array overload, with the names taken from a string-array resource.
        Document doc = getDocument();
        byte[] pushContent = null;
        try {
            String node;
            String[] stringArray = MaApplication.getContext().getResources().getStringArray(stringArrayId);
            for (int i = 0; i < stringArray.length; i++) {
                if (mapOfValues != null && mapOfValues.get(stringArray[i]) != null) {
                    node = "/Root/" + root + "/" + second + "/" + stringArray[i];
                    setXmlNodeValue(doc, node, mapOfValues.get(stringArray[i]));
                } else {
                    node = "/Root/" + root + "/" + second + "/" + stringArray[i];
                    setXmlNodeEmpty(doc, node);
                }
            }
            node = "/Root/" + root + "/" + second + "/Err";
            setXmlNodeEmpty(doc, node);
            pushContent = getXml(new DOMSource(doc.getDocumentElement())).getBytes("UTF8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            return null;
        }
        return pushContent;
    }

    /**
     * 解析结构为Ln的三层XML结构
     *
     * @param doc
     * @return
     */
    public static HashMap<String, Object> parseLnListLabel(Document doc, String[] root) {
        // Parses a three-level list block at the path given by root, e.g. {"Root", "Host", "X"}:
        // every non-Ln child goes into the result as raw text, and the L<i> entries go in as a
        // list of maps under the key "Ln".
        HashMap<String, Object> mapStrLabel = new HashMap<String, Object>();
        String root2root = "";
        for (int i = 0; i < root.length; i++) {
            // Joining {"Root", "Host", "X"} gives "/Root/Host/X", which getNode turns into
            // "//Root/Host/X"; the node must exist, since its children are read directly.
            root2root = root2root + "/" + root[i];
        }
        //获取根节点
        Node sNode = XmlDevice.getNode(doc, root2root);
        NodeList subNode = sNode.getChildNodes();

        List<HashMap<String, String>> recDateList = new ArrayList<HashMap<String, String>>();
        int labelMaxLen = 0;
        // Children without text are skipped, so empty elements do not appear in the result map.
        for (int i = 0; i < subNode.getLength(); i++) {
            String labelName = subNode.item(i).getNodeName();
            if (subNode.item(i).getFirstChild() != null) {
                String labelValue = subNode.item(i).getFirstChild().getNodeValue();
                if (!labelName.equals("Ln")) {
                    mapStrLabel.put(labelName, labelValue);
                } else {
                    // Ln is stored only as a count and then replaced by the entry list;
                    // "S32,0,10|3" leads to reading L0, L1 and L2.
                    labelMaxLen = XmlDevice.getS32Value(labelValue);
                }
            }
        }
        root2root = root2root + "/";
        for (int i = 0; i < labelMaxLen; i++) {
            HashMap<String, String> mapLabelInfo = new HashMap<String, String>();
            //获取节点
            Node labelNode = XmlDevice.getNode(doc, root2root + String.format("L%d", i));
            NodeList labelNodeList = labelNode.getChildNodes();
            for (int j = 0; j < labelNodeList.getLength(); j++) {
                String labelName = labelNodeList.item(j).getNodeName();
                if (labelNodeList.item(j).getFirstChild() != null) {
                    String labelValue = labelNodeList.item(j).getFirstChild().getNodeValue();
                    mapLabelInfo.put(labelName, labelValue);
                }
            }
            recDateList.add(mapLabelInfo);
        }
        // The "Ln" key holds a List of maps while all other keys hold Strings, which is why the
        // map's value type is Object.
        mapStrLabel.put("Ln", recDateList);
        return mapStrLabel;
    }

    /**
     * True when the Err field of the first command in the reply has value part "00";
     * getLabelResult returns "" rather than null, so the null check never rejects.
     */
    public static boolean parseReqIsSuccess(Document doc) {
        HashMap<String, String> mapLabel = parseThird(doc);
        if (XmlDevice.getLabelResult(mapLabel.get("Err")) != null &&
                XmlDevice.getLabelResult(mapLabel.get("Err")).equals("00")) {
            return true;
        }
        return false;
    }

    /**
     * Builds "/Root/.../Err" from the given names and checks that its value part is "00";
     * "00".equals handles a null result from a missing node.
     */
    public static boolean parseReqIsSuccess(Document doc, String[] root) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < root.length; i++) {
            sb.append("/").append(root[i]);
        }
        sb.append("/").append("Err");
        Node subNode = getNode(doc, sb.toString());
        return "00".equals(getResultString(subNode));
    }

    /**
     * Like getResult, but accepts a null node and returns null for empty text or for text not
     * split by exactly one '|'.
     */
    private static String getResultString(Node node) {
        if (node != null) {
            Node subNode = node.getFirstChild();
            if (subNode != null) {
                String subNodeValue = subNode.getNodeValue();
                if (!TextUtils.isEmpty(subNodeValue)) {
                    String[] value = subNodeValue.split("\\|");
                    if (value.length == 2) {
                        return value[1];
                    }
                }
            }
        }
        return null;
    }

    /**
     * Shows the success toast when the first command's Err value is "00" and the failure toast
     * otherwise, including when Err is missing.
     */
    public static void showXmlResultToastTips(Document doc) {
        HashMap<String, String> mapLabel = parseThird(doc);
        if (XmlDevice.getLabelResult(mapLabel.get("Err")) != null &&
                XmlDevice.getLabelResult(mapLabel.get("Err")).equals("00"))
            ToastUtil.showToastTips(R.string.all_ctrl_success);
        else
            ToastUtil.showToastTips(R.string.all_ctrl_fail);
    }

    // 获取字符串类型结果中的类型标识
    public static String getStringType(String strVal) {
        // Returns the type tag before the comma, e.g. "STR,16|abc" gives "STR"; a tag without a
        // parameter such as "BOL|T" gives null, since splitting "BOL" on ',' leaves one part.
        if (strVal != null) {
            String[] array = strVal.split("\\|");
            if (array.length == 2 || array.length == 1) {
                array = array[0].split(",");//取逗号前面
                if (array.length == 2) {
                    return array[0];
                }
            }
        }
        return null;
    }

    /**
     * Parses a plain decimal int; null or non-numeric input gives 0.
     */
    public static int changeStrToS32(String strNum) {
        int ret = 0;
        if (strNum != null) {
            try {
                ret = Integer.parseInt(strNum);
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
        }
        return ret;
    }

    /**
     * Parses a plain decimal long; null or non-numeric input gives 0.
     */
    public static long changeStrToS64(String strNum) {
        long ret = 0;
        if (strNum != null) {
            try {
                ret = Long.parseLong(strNum);
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
        }
        return ret;
    }

    // 获取简单参数xml(pam2)
    public static byte[] setSimplePara2(String root, String second, HashMap<String,
            String> mapOfValues, String[] stringArray) {
        // Builds a request from mapOfValues, first adding any missing names from stringArray with
        // null values; mapOfValues must not be null and is modified in place.
        Document doc = getDocument();
        byte[] pushContent = null;
        try {
            //如果回调和发送参数不同，要证明回调中参数相等
            if (stringArray != null) {
                //如果不同,手动添加回调中的缺失参数
                for (int i = 0; i < stringArray.length; i++) {
                    // Existing keys keep their values; only absent names are added, so the map
                    // decides which fields hold values.
                    if (!mapOfValues.containsKey(stringArray[i])) {
                        mapOfValues.put(stringArray[i], null);
                    }
                }
            }
            //遍历参数写入节点
            for (Map.Entry<String, String> params : mapOfValues.entrySet()) {
                // 获得key
                String key = params.getKey();
                //获得value
                String value = params.getValue();
                //如果value不为null则需要进行添加修改操作
                if (value != null) {
                    //如果不为空,则修改,没有的话则会自动添加
                    setXmlNodeValue(doc, "/Root/" + root + "/" + second + "/" + key, value);
                } else {
                    //外部指定了解析XML中的键,所以即使是Modify操作的参数,也必须首先进性XML的添加操作
                    setXmlNodeEmpty(doc, "/Root/" + root + "/" + second + "/" + key);
                }
            }
            //添加错误节点
            setXmlNodeEmpty(doc, "/Root/" + root + "/" + second + "/Err");
            pushContent = getXml(new DOMSource(doc.getDocumentElement())).getBytes("UTF8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            return null;
        }
        return pushContent;
    }

    /**
     * 设置二进制位类型的值
     *
     * @param mFlag
     * @return
     */
    public static String setBitValue(int mFlag) {
        // Encodes the flags as a binary string with its length, e.g. 5 gives "101" and so
        // "BIT,3|101"; a negative value gives all 32 bits.
        String temp = Integer.toBinaryString(mFlag);
        return "BIT," + temp.length() + "|" + temp;
    }

    /**
     * 设置二进制位类型的值
     *
     * @param hexFlag
     * @return
     */
    public static String setBitValue(String hexFlag) {
        // Wraps a ready-made flag string with its char length, e.g. "0A" becomes "BIT,2|0A";
        // hexFlag must not be null.
        return "BIT," + hexFlag.length() + "|" + hexFlag;
    }

    public static String setBolValue(boolean value) {
        // Encodes a boolean as "BOL|T" or "BOL|F", the form getResultBoolValue reads back.
        return value ? "BOL|T" : "BOL|F";
    }
}
