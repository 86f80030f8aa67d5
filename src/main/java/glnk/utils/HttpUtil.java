/*
 * Provides one lazily created, shared HTTP client that sends GET and POST requests through
 * HttpURLConnection and returns the response body as UTF-8 text or raw bytes. Each public method
 * picks an HTTP method and body type, then delegates to one of two request overloads. These
 * overloads open a connection via getConnection, write the body with writeData for POST only, and
 * then copy the whole response stream in 4 KB chunks. The timeout set by setServerTimeout is
 * shared instance state. Failures are swallowed: text requests yield an empty string and byte
 * requests an empty array.
 */
package glnk.utils;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class HttpUtil {
    private HttpUtil() {
    }

    /**
     * These constants are compared with equalsIgnoreCase; FORM means no Content-Type header is set
     * explicitly.
     */
    private final String POST = "POST";
    private final String GET = "GET";
    private final String FORM = "form";
    private final String JSON = "json";
    private static final int SERVER_TIMEOUT_DEFAULT = 5000; //网络接口连接超时
    /**
     * This lives on the single shared instance, so changing it affects every caller's later
     * requests; it defaults to 5000 ms.
     */
    private int serverTimeout = SERVER_TIMEOUT_DEFAULT;

    /**
     * INSTANCE is built when LazyHolder is first loaded, on the first call here, and JVM class
     * initialization ensures only one instance across threads.
     */
    public final static HttpUtil getInstance() {
        return LazyHolder.INSTANCE;
    }

    private static class LazyHolder {
        private static final HttpUtil INSTANCE = new HttpUtil();
    }

    /**
     * 设置网络接口连接超时时间
     *
     * @param serverTimeout 超时时间，单位为毫秒。
     */
    public void setServerTimeout(int serverTimeout) {
        this.serverTimeout = serverTimeout;
    }

    /**
     * Post方法（返回二进制数据）
     */
    public byte[] post(String url, byte[] data) {
        return request(POST, url, data, FORM);
    }

    /**
     * Post方法（返回字符型数据）
     */
    public String post(String url, String data) {
        return request(POST, url, data, FORM);
    }

    /**
     * FuncPost方法（JSON格式）
     */
    public String funcPost(String url, String data) {
        return request(POST, url, data, JSON);
    }

    /**
     * Get方法
     */
    public String get(String url) {
        // The empty body is never sent, because only POST writes data.
        return request(GET, url, "", FORM);
    }

    /**
     * http请求(字符型数据)
     */
    private String request(String method, String url, String data, String type) {
        HttpURLConnection connection = null;
        try {
            connection = getConnection(method, url, type); //获取连接
            if (method.equalsIgnoreCase(POST)) {
                writeData(connection, data); //如果是POST方法，请求参数
            }
            InputStream inputStream = null;
            // Any status other than 200, including 201 or 404, reads the error stream instead, so
            // callers get the server's error body as text and never see the status code.
            if (connection.getResponseCode() == 200) { //读取数据
                inputStream = connection.getInputStream();
            } else {
                inputStream = connection.getErrorStream();
            }
            byte[] buffer = new byte[4096]; //定义一个4k buffer的缓冲区
            ByteArrayOutputStream result = new ByteArrayOutputStream();
            int count = 0;
            // Copies chunks until read returns -1 at end of stream.
            while ((count = inputStream.read(buffer)) > 0) {
                result.write(buffer, 0, count);
            }
            inputStream.close();
            // Decoded as UTF-8 whatever charset the response declares.
            return result.toString("utf-8");
        } catch (Exception e) {  // 错误捕获
            // Any exception, such as a malformed URL, a timeout or an I/O error, yields "", which
            // callers cannot tell apart from an empty body.
            return "";
        } finally {  //关闭链接
            // Runs on both the normal return and the catch return.
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    /**
     * http请求(二进制数据)
     */
    private byte[] request(String method, String url, byte[] data, String type) {
        ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
        HttpURLConnection connection = null;
        try {
            connection = getConnection(method, url, type); //获取连接
            if (method.equalsIgnoreCase(POST)) {
                writeData(connection, data); //如果是POST方法，请求参数
            }
            // Only the normal stream is read; for an HTTP error status this call throws, so the
            // catch returns an empty array.
            InputStream inputStream = connection.getInputStream();
            byte[] buffer = new byte[4096]; //定义一个4k buffer的缓冲区
            int count = 0;
            while ((count = inputStream.read(buffer)) > 0) {
                outputStream.write(buffer, 0, count);
            }
            inputStream.close();
        } catch (Exception e) {  // 错误捕获
            e.printStackTrace();
            return "".getBytes();
        } finally {  //关闭链接
            if (connection != null) {
                connection.disconnect();
            }
        }
        // Reached only when no exception occurred.
        return outputStream.toByteArray();
    }

    /**
     * 获取http连接
     *
     * @throws Exception
     */
    private HttpURLConnection getConnection(String method, String url, String type) throws Exception {
        URL Url = new URL(url); //连接Url
        HttpURLConnection huc = (HttpURLConnection) Url.openConnection(); //获取链接
        huc.setDoInput(true); //输入流
        if (method.equalsIgnoreCase(POST)) { //使用POST模式，需要输出流
            // doOutput must be set before connect() for writeData to obtain an output stream
            // afterwards.
            huc.setDoOutput(true);
        }
        huc.setRequestMethod(method);
        huc.setRequestProperty("Accept-Charset", "utf-8"); //设置编码参数
        // Only the json type adds headers; form requests leave Content-Type to the connection's
        // default.
        if (type.equalsIgnoreCase("json")) {  //如果请求是JSON格式，设置JSON相关请求头部信息
            huc.setRequestProperty("Accept", "application/json");
            huc.setRequestProperty("Content-Type", "application/json");
        }
        // The same serverTimeout value bounds both connecting and each read.
        huc.setConnectTimeout(serverTimeout);
        huc.setReadTimeout(serverTimeout);
        huc.setInstanceFollowRedirects(true);
        huc.connect(); //连接
        return huc;
    }

    /**
     * POST 请求，向服务器写入二进制数据
     */
    private void writeData(HttpURLConnection connection, byte[] data) throws IOException {
        DataOutputStream destOS = new DataOutputStream(connection.getOutputStream());
        destOS.write(data);
        destOS.flush();
        // Closing the stream ends the request body; the caller then reads the response code or
        // input stream.
        destOS.close();
    }

    /**
     * POST 请求，向服务器写入字符数据
     */
    private void writeData(HttpURLConnection connection, String data) throws IOException {
        DataOutputStream destOS = new DataOutputStream(connection.getOutputStream());
        // String bodies are encoded as UTF-8 bytes before sending.
        destOS.write(data.getBytes("utf-8"));
        destOS.flush();
        destOS.close();
    }
}
