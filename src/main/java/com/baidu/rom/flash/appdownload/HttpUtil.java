/*
 * Static helpers for blocking I/O: fetch a URL body as a string, read a JSON object from a file,
 * write a string to a file as UTF-8, and download a URL into a directory. Checked I/O and JSON
 * failures are printed and reported as a null or false result instead of being thrown, so callers
 * must check what comes back. The network methods set a five-second connect timeout but no read
 * timeout. Every method blocks its calling thread, so none of them belongs on the UI thread.
 */
package com.baidu.rom.flash.appdownload;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.net.HttpURLConnection;
import java.net.URL;

import org.apache.http.client.ClientProtocolException;
import org.json.JSONException;
import org.json.JSONObject;

public class HttpUtil {
    /**
     * Reads the body one byte at a time and decodes it with the platform default charset through
     * ByteArrayOutputStream.toString(). Returns null if any exception occurs, such as failing to
     * connect within 5000 ms.
     */
    public static String fetchString(String url) {
        String str = null;
        try {
            HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setConnectTimeout(5000);
            InputStream is = conn.getInputStream();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            while (true) {
                int byteData = is.read();
                // A byte value of 0 also ends the loop, as does end of stream (-1), so anything
                // after a zero byte is not kept.
                if (byteData <= 0) {
                    break;
                }
                out.write(byteData);
            }
            is.close();
            str = out.toString();
        } catch (Exception e) {
            if (e != null) {
                e.printStackTrace();
            }
        }
        return str;
    }

    /**
     * Returns null when the file is null, missing or zero bytes long, or when its content does not
     * parse as a JSON object. Otherwise it reads every byte, decodes with the platform default
     * charset and parses the result.
     */
    public static JSONObject readJsonFile(File file) {
        JSONObject json = null;
        if (file != null && file.exists() && file.length() > 0) {
            InputStream iStream = null;
            try {
                iStream = new FileInputStream(file);
                ByteArrayOutputStream oStream = new ByteArrayOutputStream();
                while (true) {
                    int ch = iStream.read();
                    if (ch == -1) {
                        break;
                    }
                    oStream.write(ch);
                }
                String content = oStream.toString();
                // Strip a leading UTF-8 byte order mark
                if (content != null && content.startsWith("\ufeff")) {
                    // substring(1) removes exactly the one BOM character, so the parser sees the
                    // text starting at the opening brace.
                    content = content.substring(1);
                }
                // Throws JSONException if the content is not a JSON object. The stream is then
                // closed in that catch rather than below.
                json = new JSONObject(content);
                // Reached only after a successful parse. Each catch branch closes the stream on
                // its own path.
                if (iStream != null) {
                    try {
                        iStream.close();
                    } catch (IOException e) {
                        if (e != null) {
                            e.printStackTrace();
                        }
                    }
                }
            } catch (JSONException e) {
                if (e != null) {
                    e.printStackTrace();
                }
                if (iStream != null) {
                    try {
                        iStream.close();
                    } catch (IOException closeException) {
                        if (closeException != null) {
                            closeException.printStackTrace();
                        }
                    }
                }
            } catch (ClientProtocolException e) {
                if (e != null) {
                    e.printStackTrace();
                }
                if (iStream != null) {
                    try {
                        iStream.close();
                    } catch (IOException closeException) {
                        if (closeException != null) {
                            closeException.printStackTrace();
                        }
                    }
                }
            } catch (IOException e) {
                if (e != null) {
                    e.printStackTrace();
                }
                if (iStream != null) {
                    try {
                        iStream.close();
                    } catch (IOException closeException) {
                        if (closeException != null) {
                            closeException.printStackTrace();
                        }
                    }
                }
            } catch (Throwable th) {
                // Unchecked exceptions and errors close the stream and are rethrown, so unlike the
                // branches above they reach the caller.
                if (iStream != null) {
                    try {
                        iStream.close();
                    } catch (IOException closeException) {
                        if (closeException != null) {
                            closeException.printStackTrace();
                        }
                    }
                }
                throw th;
            }
        }
        return json;
    }

    /**
     * Deletes any existing file first, then writes the string as UTF-8. Returns true only if both
     * the write and the close complete. A null file returns false without touching anything.
     */
    public static boolean writeStringToFile(String jsonString, File file) {
        boolean result = false;
        if (file != null) {
            if (file.exists()) {
                file.delete();
            }
            try {
                Writer writer = new OutputStreamWriter(new FileOutputStream(file), "utf-8");
                writer.write(jsonString.toString());
                writer.close();
                result = true;
            } catch (Exception e) {
                if (e != null) {
                    e.printStackTrace();
                }
            }
        }
        return result;
    }

    /**
     * Returns true once the whole body has been copied into filePath/fileName in 1024-byte chunks,
     * and false on any exception.
     */
    public static boolean downloadFile(String url, String filePath, String fileName) {
        try {
            HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setConnectTimeout(5000);
            InputStream is = conn.getInputStream();
            File dir = new File(filePath);
            if (!dir.exists()) {
                // mkdir creates only the last directory level, so the parent of filePath must
                // already exist.
                dir.mkdir();
            }
            File fi = new File(dir, fileName);
            // createNewFile leaves an existing file in place, but the FileOutputStream below
            // truncates it, so an old file is overwritten.
            fi.createNewFile();
            OutputStream os = new FileOutputStream(fi);
            byte[] buf = new byte[1024];
            while (true) {
                int readed = is.read(buf);
                if (readed <= 0) {
                    break;
                }
                os.write(buf, 0, readed);
            }
            os.flush();
            os.close();
            is.close();
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }
}
